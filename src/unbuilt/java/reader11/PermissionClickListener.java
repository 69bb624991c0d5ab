/*
 * Click listener that checks a permission for selected view ids before forwarding the click to
 * onValidClick. Each listed id maps to a function key, which goes to PermissionGuard.runFunction
 * with allowContinue set to true. A false result swallows the click. Ids not listed pass straight
 * through.
 */
package reader11;

import android.view.View;

import com.raldario.reader.R;

import reader13.PermissionGuard;

public abstract class PermissionClickListener implements View.OnClickListener{
    public abstract void onValidClick(View view);

    @Override
    public void onClick(View v) {
        PermissionGuard permissionGuard;
        // Null views are ignored and never reach onValidClick.
        if(v==null){
            return;
        }
        // A missing guard lets the click through; only an explicit refusal blocks it
        switch (v.getId()){
            // These seven ids all share the comment permission key.
            case R.id.item_sign_like_root:
            case R.id.item_sign_comment_root:
            case R.id.item_sign_icon:
            case R.id.item_sign_content:
            case R.id.idea_write_but:
            case R.id.idea_write_bg1:
            case R.id.select_dialog_idea:
                permissionGuard = PermissionGuard.companion.getInstance();
                // Passing true as allowContinue is the same as the default used by
                // runFunction$default.
                if (permissionGuard != null && !permissionGuard.runFunction("meta_home/comment", true)) {
                    return;
                }
                break;
            case R.id.menu_top_shelf_view:
                permissionGuard = PermissionGuard.companion.getInstance();
                if (permissionGuard != null && !permissionGuard.runFunction("meta_home/addShelf", true)) {
                    return;
                }
                break;
            case R.id.select_dialog_search:
                permissionGuard = PermissionGuard.companion.getInstance();
                if (permissionGuard != null && !permissionGuard.runFunction("meta_reader/search", true)) {
                    return;
                }
                break;
            case R.id.select_dialog_dict:
                permissionGuard = PermissionGuard.companion.getInstance();
                if (permissionGuard != null && !permissionGuard.runFunction("meta_reader/dictionary", true)) {
                    return;
                }
                break;
            // All four scribe ids share one key.
            case R.id.select_dialog_scribe:
            case R.id.select_dialog_scribe_bg:
            case R.id.select_dialog_scribe_sl:
            case R.id.select_dialog_scribe_wl:
                permissionGuard = PermissionGuard.companion.getInstance();
                if (permissionGuard != null && !permissionGuard.runFunction("meta_reader/scribe", true)) {
                    return;
                }
                break;
            case R.id.select_dialog_copy:
                permissionGuard = PermissionGuard.companion.getInstance();
                if (permissionGuard != null && !permissionGuard.runFunction("meta_reader/copy", true)) {
                    return;
                }
                break;
            case R.id.select_dialog_share:
                permissionGuard = PermissionGuard.companion.getInstance();
                if (permissionGuard != null && !permissionGuard.runFunction("meta_home/shareSdk", true)) {
                    return;
                }
                break;
            case R.id.idea_write_visible:
                permissionGuard = PermissionGuard.companion.getInstance();
                if (permissionGuard != null && !permissionGuard.runFunction("meta_home/bookRange", true)) {
                    return;
                }
                break;
        }
        // Reached for unlisted ids and for listed ids whose check returned true or had no guard.
        onValidClick(v);
    }
}
