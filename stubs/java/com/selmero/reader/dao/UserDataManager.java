package com.selmero.reader.dao;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.selmero.reader.dao.bean.User;
import com.selmero.reader.global.net.Fetcher;
import com.selmero.reader.global.net.path.UrlManager;
import com.selmero.reader.model.bean.ChannelPage;
import com.selmero.reader.model.bean.NetInfo;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host's sign-in service: one user (id 1) is signed in, in one tenant whose
 * category tabs are the two book types and whose new notes are public (1). The first use of the
 * service, once the book server is known, also loads the user's names, career and permissions
 * from it (/api/front/user/info), as a host has them from the sign-in; the permissions go to
 * {@link AccountPermissionManager}.
 */
public class UserDataManager {
    private static final UserDataManager INSTANCE = new UserDataManager();
    private final Tenant currentTenant = new Tenant();
    private final User currentUser = new User();
    private boolean loaded;

    private UserDataManager() {
        currentUser.setId(1);
    }

    public static UserDataManager getInstance() {
        INSTANCE.load();
        return INSTANCE;
    }

    public Tenant getCurrentTenant() {
        return currentTenant;
    }

    /** Whether a user is signed in (always, in this stand-in). */
    public boolean isLogin() {
        return currentUser.getId() != 0;
    }

    public long getUserId() {
        return currentUser.getId();
    }

    /** The signed-in user. */
    public User getCurrentUser() {
        return currentUser;
    }

    /** Keeps the user's changed details (name, career) for the rest of the session. */
    public void updateCurrentUser(User user) {
        if (user == currentUser) return;
        currentUser.setNickName(user.getNickName());
        currentUser.setRealName(user.getRealName());
        currentUser.setAvatar(user.getAvatar());
        currentUser.setUserCareer(user.getUserCareer());
        currentUser.setPhone(user.getPhone());
        currentUser.setCertified(user.isCertified());
    }

    private synchronized void load() {
        if (loaded || UrlManager.getBasePath().isEmpty()) return;
        loaded = true;
        currentUser.setAvatar(UrlManager.getBasePath() + "/files/avatar/" + currentUser.getId() + ".png");
        new Fetcher.Build<NetInfo<JSONObject>>()
                .setOnFetchListener(new Fetcher.OnFetchFinishListener<NetInfo<JSONObject>>() {
                    @Override
                    public void showView(NetInfo<JSONObject> data, boolean isCache) {
                        JSONObject u = data.getData();
                        if (u == null) return;
                        currentUser.setNickName(u.getString("nickName"));
                        currentUser.setRealName(u.getString("realName"));
                        currentUser.setUserCareer(u.getString("userCareer"));
                        currentUser.setPhone(u.getString("phone"));
                        currentUser.setCertified(u.getBooleanValue("certified"));
                        if (u.getString("avatar") != null) currentUser.setAvatar(u.getString("avatar"));
                        JSONObject tenant = u.getJSONObject("tenant");
                        if (tenant != null && tenant.containsKey("noteVisible")) {
                            currentTenant.noteVisible = tenant.getIntValue("noteVisible");
                        }
                        AccountPermissionManager.getInstance().setPermissions(u.getJSONObject("permissions"));
                    }
                })
                .build(json -> JSONObject.parseObject(json, new TypeReference<NetInfo<JSONObject>>() {}))
                .fetch_Get(UrlManager.getBasePath() + "/api/front/user/info");
    }

    public static class Tenant {
        private int noteVisible = 1;

        public List<ChannelPage> getCategory() {
            return Arrays.asList(new ChannelPage("图书", "BOOK_TYPE_TEXT"), new ChannelPage("听书", "BOOK_TYPE_AUDIO"));
        }

        /** The visibility of a new note when the user has not chosen one (1 public, 2 friends, 3 private). */
        public int getNoteVisible() {
            return noteVisible;
        }
    }
}
