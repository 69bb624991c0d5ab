/*
 * Static helpers that ask the account permission manager whether a function may run, or show its
 * refusal, for the book currently open in the reader menu.
 */
package reader14;

import com.selmero.reader.callback.OnDialogClickListener2;
import com.selmero.reader.dao.AccountPermissionManager;
import com.raldario.reader.model.bean.ReaderInfo;
import com.raldario.reader.view.ReaderMenuHelper;

public final class PermissionChecker {

    /**
     * Creates the shared ReaderMenuHelper on first use under a double-checked lock. It then passes
     * the current book id, or null when no reader info is set, to runFunctionExt.
     */
    public static boolean checkPermission(String functionFlag, boolean isNeedReaderAll) {

        AccountPermissionManager manager = AccountPermissionManager.getInstance();

        if (ReaderMenuHelper.instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = new ReaderMenuHelper();
                }
            }
        }
        ReaderMenuHelper menuHelper = ReaderMenuHelper.instance;

        ReaderInfo readerInfo = menuHelper != null ? menuHelper.getReaderInfo() : null;

        return manager.runFunctionExt(functionFlag, isNeedReaderAll, readerInfo != null ? readerInfo.getBookId() : null);
    }

    /**
     * Looks up the book the same way, but always reports the refusal under the fixed flag
     * "meta_home/readerAll".
     */
    public static void refuseAction(OnDialogClickListener2 listener) {

        AccountPermissionManager manager = AccountPermissionManager.getInstance();

        if (ReaderMenuHelper.instance == null) {
            synchronized (ReaderMenuHelper.class) {
                if (ReaderMenuHelper.instance == null) {
                    ReaderMenuHelper.instance = new ReaderMenuHelper();
                }
            }
        }
        ReaderMenuHelper menuHelper = ReaderMenuHelper.instance;

        ReaderInfo readerInfo = menuHelper != null ? menuHelper.getReaderInfo() : null;

        manager.refuseActionExt("meta_home/readerAll", listener, readerInfo != null ? readerInfo.getBookId() : null);
    }

    /**
     * volatile lets the double-checked lazy init in getInstance publish a fully built object. The
     * static helpers above do not use this instance.
     */
    public volatile static PermissionChecker instance;

    public static PermissionChecker getInstance() {
        if (instance == null) {
            synchronized (PermissionChecker.class) {
                if (instance == null) {
                    instance = new PermissionChecker();
                }
            }
        }
        return instance;
    }
}
