package com.selmero.reader.dao;

import com.selmero.reader.model.bean.ChannelPage;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the host's sign-in service: one user is signed in, in one tenant whose category
 * tabs are the two book types.
 */
public class UserDataManager {
    private static final UserDataManager INSTANCE = new UserDataManager();
    private final Tenant currentTenant = new Tenant();

    public static UserDataManager getInstance() {
        return INSTANCE;
    }

    public Tenant getCurrentTenant() {
        return currentTenant;
    }

    public static class Tenant {
        public List<ChannelPage> getCategory() {
            return Arrays.asList(new ChannelPage("图书", "BOOK_TYPE_TEXT"), new ChannelPage("听书", "BOOK_TYPE_AUDIO"));
        }
    }
}
