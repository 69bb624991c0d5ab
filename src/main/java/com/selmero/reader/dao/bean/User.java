/*
 * A plain bean for the signed-in user, with getters and setters only. No field is validated, so an
 * id that was never set reads 0 and unset strings read null.
 */
package com.selmero.reader.dao.bean;

/** The signed-in user: id, names, avatar, career and whether the account is certified. */
public class User {
    private long id;
    private String nickName;
    private String realName;
    private String avatar;
    private String userCareer;
    /**
     * Kept as text, so leading zeros and any formatting survive exactly as given.
     */
    private String phone;
    /**
     * A primitive boolean, so an account that was never set reads as not certified rather than
     * unknown.
     */
    private boolean certified;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserCareer() {
        return userCareer;
    }

    public void setUserCareer(String userCareer) {
        this.userCareer = userCareer;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public boolean isCertified() {
        return certified;
    }

    public void setCertified(boolean certified) {
        this.certified = certified;
    }
}
