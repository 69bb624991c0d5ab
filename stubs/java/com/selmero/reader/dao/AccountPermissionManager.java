package com.selmero.reader.dao;

import com.alibaba.fastjson.JSONObject;
import com.selmero.reader.callback.OnDialogClickListener2;
import com.selmero.reader.global.rely.PluginRely;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's account-permission service: the signed-in user's function switches
 * ("meta_reader/copy", "meta_home/readerAll", ...). A switch not listed counts as granted, except
 * the full-book permission "meta_home/readerAll", which is not granted unless the book server's
 * user data grants it, so chapters past a book's free ones stay refused. The switches come from
 * the server's user data when {@link UserDataManager} loads the user.
 */
public class AccountPermissionManager {
    public static final String READER_ALL = "meta_home/readerAll";
    private static AccountPermissionManager instance;
    private final Map<String, Boolean> permissions = new HashMap<>();

    private AccountPermissionManager() {
        permissions.put(READER_ALL, false);
    }

    public static synchronized AccountPermissionManager getInstance() {
        if (instance == null) instance = new AccountPermissionManager();
        return instance;
    }

    /** Takes the switches of the server's user data (function name to true/false). */
    public synchronized void setPermissions(JSONObject switches) {
        if (switches == null) return;
        for (String key : switches.keySet()) permissions.put(key, switches.getBooleanValue(key));
        if (!switches.containsKey(READER_ALL)) permissions.put(READER_ALL, false);
    }

    private synchronized Boolean granted(String function) {
        return permissions.get(function);
    }

    /**
     * Whether the user may use the function (in the book bookId); when refused and showRefuse
     * is set, the refusal is shown.
     */
    public boolean runFunctionExt(String function, boolean showRefuse, String bookId) {
        Boolean g = granted(function);
        boolean ok = g == null || g;
        if (!ok && showRefuse) PluginRely.showToast(refuseMsg(function));
        return ok;
    }

    /** Whether the function's entry is hidden: it is when the function is refused (def when not listed). */
    public boolean hide(String function, boolean def) {
        Boolean g = granted(function);
        return g == null ? def : !g;
    }

    /** Whether the function's entry is shown: it is when the function is granted (def when not listed). */
    public boolean show(String function, boolean def) {
        Boolean g = granted(function);
        return g == null ? def : g;
    }

    /** Tells the user that the function is refused (a toast; the listener is not called). */
    public void refuseActionExt(String function, OnDialogClickListener2 listener, String bookId) {
        PluginRely.showToast(refuseMsg(function));
    }

    public String refuseMsg(String function) {
        return READER_ALL.equals(function) ? "本章需开通阅读权限" : "暂无权限使用该功能";
    }
}
