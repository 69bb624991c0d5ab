/*
 * Lazily created singleton that passes feature permission checks to AccountPermissionManager. It
 * looks up the current book id from ReaderHost on each check. The companion's getInstance builds
 * the instance once under a class lock. The $default helpers fill in omitted arguments when bit 2
 * of the mask is set.
 */
package reader13;

import com.selmero.reader.callback.OnDialogClickListener2;
import com.selmero.reader.dao.AccountPermissionManager;
import com.raldario.reader.model.bean.ReaderInfo;

import reader41.ReaderHost;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PermissionGuard {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile PermissionGuard instance;
    public static final InstanceHolder companion = new InstanceHolder(null);

    private PermissionGuard() {
    }

    public PermissionGuard(DefaultConstructorMarker marker) {
        this();
    }

    public static final PermissionGuard getInstance2() {
        return instance;
    }

    /**
     * Setting null makes the next getInstance call create a fresh instance.
     */
    public static final void setInstance(PermissionGuard permissionGuard) {
        instance = permissionGuard;
    }

    /**
     * Bit 2 of the mask marks allowContinue as omitted. A mask of 2 forces it to true whatever
     * value was passed, while a mask of 0 keeps the passed value. The handler argument is ignored.
     */
    public static boolean runFunction$default(PermissionGuard guard, String functionType, boolean allowContinue, int mask, Object handler) {
        if ((mask & 2) != 0) {
            allowContinue = true;
        }

        return guard.runFunction(functionType, allowContinue);
    }

    /**
     * With bit 2 of the mask set, the listener is replaced by null before delegating.
     */
    public static void refuseAction$default(PermissionGuard guard, String functionType, OnDialogClickListener2 listener, int mask, Object handler) {
        if ((mask & 2) != 0) {
            listener = null;
        }

        guard.refuseAction(functionType, (OnDialogClickListener2)listener);
    }

    public final boolean runFunction(String functionType, boolean allowContinue) {
        Intrinsics.checkNotNullParameter(functionType, "functionType");

        // Stays null when there is no reader host or no reader info, and is passed on as null.
        String bookId = null;
        ReaderHost host = ReaderHost.NightModeHolder.getInstance();
        if (host != null) {
            ReaderInfo readerInfo = host.getReaderInfo();
            if (readerInfo != null) {
                bookId = readerInfo.getBookId();
            }
        }

        // The manager's result is returned unchanged. Callers such as PermissionClickListener
        // treat false as a blocked action.
        return AccountPermissionManager.getInstance()
                .runFunctionExt(functionType, allowContinue, bookId);
    }

    public final boolean hide(String functionType, boolean refuse) {
        Intrinsics.checkNotNullParameter(functionType, "functionType");
        return AccountPermissionManager.getInstance().hide(functionType, refuse);
    }

    public final boolean show(String functionType, boolean allow) {
        Intrinsics.checkNotNullParameter(functionType, "functionType");
        return AccountPermissionManager.getInstance().show(functionType, allow);
    }

    public final void refuseAction(String functionType, OnDialogClickListener2 listener) {
        Intrinsics.checkNotNullParameter(functionType, "functionType");

        // Resolves the book id the same way as runFunction.
        String bookId = null;
        ReaderHost host = ReaderHost.NightModeHolder.getInstance();
        if (host != null) {
            ReaderInfo readerInfo = host.getReaderInfo();
            if (readerInfo != null) {
                bookId = readerInfo.getBookId();
            }
        }

        AccountPermissionManager.getInstance()
                .refuseActionExt(functionType, listener, bookId);
    }

    public final String getRefuseMsg(String functionType) {
        Intrinsics.checkNotNullParameter(functionType, "functionType");
        String msg = AccountPermissionManager.getInstance().refuseMsg(functionType);
        // Fails with an exception if the manager returns null, so callers never receive a null
        // message.
        Intrinsics.checkNotNullExpressionValue(msg, "getInstance().refuseMsg(functionType)");
        return msg;
    }

    public static final class InstanceHolder {
        private InstanceHolder() {
        }

        public InstanceHolder(DefaultConstructorMarker marker) {
            this();
        }

        public final PermissionGuard getInstance() {
            // Double-check locking
            if (getInstance2() == null) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                synchronized (PermissionGuard.class) {
                    if (getInstance2() == null) {
                        setInstance(new PermissionGuard(null));
                    }
                    Unit unit = Unit.INSTANCE;
                }
            }
            // Reads the field again, so a concurrent setInstance can change what is returned.
            return getInstance2();
        }
    }
}
