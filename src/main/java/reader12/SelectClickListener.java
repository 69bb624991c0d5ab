/*
 * Click listener base that gates clicks on known reader buttons behind permission checks before
 * handing them to onViewClicked. onClick is final, so subclasses implement only onViewClicked, and
 * a null view is ignored. Each gated id maps to one permission key. A click goes through when no
 * PermissionChecker instance exists or checkPermission accepts that key. Ids not listed pass
 * straight through.
 */
package reader12;

import android.view.View;

import com.raldario.reader.R;

import reader14.PermissionChecker;

public abstract class SelectClickListener implements View.OnClickListener {

    public abstract void onViewClicked(View v);

    @Override
    public final void onClick(View v) {
        // 权限预检查（仅对需要权限的敏感按钮执行）
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.select_dialog_copy) {
                // 权限检查：复制操作
                if (PermissionChecker.instance == null) {
                    // The copy branch creates the PermissionChecker instance itself,
                    // double-checked under a lock on its class, before checking.
                    synchronized (PermissionChecker.class) {
                        if (PermissionChecker.instance == null) {
                            PermissionChecker.instance = new PermissionChecker();
                        }
                    }
                }
                // After the creation above the instance is non-null, so the copy click depends on
                // checkPermission for meta_reader/copy.
                if (PermissionChecker.instance == null ||
                        PermissionChecker.checkPermission("meta_reader/copy", true)) {
                    onViewClicked(v);
                }
            } else if (viewId == R.id.select_dialog_scribe
                    || viewId == R.id.select_dialog_scribe_sl
                    || viewId == R.id.select_dialog_scribe_wl
                    || viewId == R.id.select_dialog_scribe_bg) {
                // 权限检查：划线/书写操作
                if (PermissionChecker.getInstance() == null ||
                        PermissionChecker.checkPermission("meta_reader/scribe", true)) {
                    onViewClicked(v);
                }
            } else if (viewId == R.id.select_dialog_idea
                    || viewId == R.id.idea_write_bg1
                    || viewId == R.id.idea_write_but
                    || viewId == R.id.item_sign_comment_root
                    || viewId == R.id.item_sign_content
                    || viewId == R.id.item_sign_icon
                    || viewId == R.id.item_sign_like_root) {
                // 权限检查：写想法操作
                if (PermissionChecker.getInstance() == null ||
                        PermissionChecker.checkPermission("meta_home/comment", true)) {
                    onViewClicked(v);
                }
            } else if (viewId == R.id.select_dialog_search) {
                // 权限检查：查询操作
                if (PermissionChecker.getInstance() == null ||
                        PermissionChecker.checkPermission("meta_reader/search", true)) {
                    onViewClicked(v);
                }
            } else if (viewId == R.id.select_dialog_dict) {
                // 权限检查：词典操作
                if (PermissionChecker.getInstance() == null ||
                        PermissionChecker.checkPermission("meta_reader/dictionary", true)) {
                    onViewClicked(v);
                }
            } else if (viewId == R.id.select_dialog_share) {
                // 权限检查：分享操作
                if (PermissionChecker.getInstance() == null ||
                        PermissionChecker.checkPermission("meta_home/shareSdk", true)) {
                    onViewClicked(v);
                }
            } else if (viewId == R.id.idea_write_visible) {
                // 权限检查：想法可见性
                if (PermissionChecker.getInstance() == null ||
                        PermissionChecker.checkPermission("meta_home/bookRange", true)) {
                    onViewClicked(v);
                }
            } else if (viewId == R.id.menu_top_shelf_view) {
                // 权限检查：加入书架操作
                if (PermissionChecker.getInstance() != null &&
                        !PermissionChecker.checkPermission("meta_home/addShelf", true)) {
                    return; // 无权限，不放行
                }
                onViewClicked(v);
            } else {
                // 其他控件直接放行
                onViewClicked(v);
            }
        }
    }
}
