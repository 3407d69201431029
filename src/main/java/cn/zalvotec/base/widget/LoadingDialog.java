/*
 * Wraps a non-cancelable Dialog that holds only a spinner; show and dismiss first check isShowing,
 * so repeated calls do nothing.
 */
package cn.zalvotec.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A small modal spinner shown while a request runs. */
public class LoadingDialog {
    private final Dialog mDialog;

    public LoadingDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.setContentView(new ProgressBar(context));
        // The back key and outside taps cannot close it; only dismiss does.
        mDialog.setCancelable(false);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShow() {
        return mDialog.isShowing();
    }
}
