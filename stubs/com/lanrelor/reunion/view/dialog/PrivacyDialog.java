// Stand-in for the fusion SDK core's PrivacyDialog (outside code that cannot be had here): a plain
// dialog whose agree button calls onAgree and whose disagree button only closes it.
package com.lanrelor.reunion.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrelor.reunion.core.listener.ReunionPrivacyListener;

public class PrivacyDialog {
    private final Activity activity;
    private final ReunionPrivacyListener listener;

    public PrivacyDialog(Activity activity, ReunionPrivacyListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setTitle("用户协议与隐私政策")
                .setMessage("请阅读并同意用户协议与隐私政策。")
                .setCancelable(false)
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onAgree();
                    }
                })
                .setNegativeButton("不同意", null)
                .show();
    }
}
