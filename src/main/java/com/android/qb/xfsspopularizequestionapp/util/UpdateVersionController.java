/*
 * Offers an app update when the server's version number is higher than the app's own version name.
 * The offer is a dialog: a forced update cannot be cancelled and has no second button, while an
 * ordinary one can be closed.
 */
package com.android.qb.xfsspopularizequestionapp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.qb.xfsspopularizequestionapp.BuildConfig;

/**
 * 版本更新：服务器版本比当前版本新时弹窗提示下载，tf_super为1时强制更新（弹窗不能关闭）
 */
public class UpdateVersionController {
    private Context context;

    public UpdateVersionController(Context context) {
        this.context = context;
    }

    public void forceCheckUpdateInfo(int tf_super, String version, String path) {
        // Both are parsed as decimal numbers, so a server version of 1.1 against 1.0 shows the
        // dialog, while an equal or lower one returns at once; text that is not a number throws
        // NumberFormatException.
        if (Float.parseFloat(version) <= Float.parseFloat(BuildConfig.VERSION_NAME)) {
            return;
        }
        // Only the value 1 forces the update.
        boolean force = tf_super == 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("最新版本：" + version + "，请更新后使用")
                .setPositiveButton("立即更新", null)
                .setCancelable(!force);
        if (!force) {
            builder.setNegativeButton("以后再说", null);
        }
        AlertDialog dialog = builder.create();
        // Touching outside closes the dialog only when the update is not forced.
        dialog.setCanceledOnTouchOutside(!force);
        dialog.show();
        // Set after show() so that a forced update keeps the dialog up after the tap.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
            // An ordinary update closes the dialog after opening the download link, but a forced
            // one stays open.
            if (!force) {
                dialog.dismiss();
            }
        });
    }
}
