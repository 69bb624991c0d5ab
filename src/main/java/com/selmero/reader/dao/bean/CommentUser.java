/*
 * Plain bean for a note author's id, nickname and avatar; Chapter_Sign parcels these three values
 * one by one instead of parcelling this object.
 */
package com.selmero.reader.dao.bean;

/** The author shown on a note or comment: user id, nickname and avatar URL. */
public class CommentUser {
    private long id;
    private String nickName;
    private String avatar;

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
