/*
 * Holds one lazily created shared instance with a public listener list. The list is a
 * CopyOnWriteArrayList, so iterating it to notify sees a snapshot unaffected by listeners added or
 * removed meanwhile.
 */
package reader15;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the reader's parts that the signed-in user changed.
 */
public final class UserInfo {
    private static volatile UserInfo instance;
    public final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public interface Listener {
        void onUserInfoChanged();
    }

    public static UserInfo getInstance() {
        if (instance == null) {
            synchronized (UserInfo.class) {
                if (instance == null) {
                    instance = new UserInfo();
                }
            }
        }
        return instance;
    }
}
