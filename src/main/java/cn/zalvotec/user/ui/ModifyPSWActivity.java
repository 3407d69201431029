/*
 * Lets the user set a new password. The two fields are checked locally, then UserRepository sends
 * the change and a shared observer handles the reply. The repository's loading flag drives the
 * loading dialog while the request runs.
 */
package cn.zalvotec.user.ui;

import android.arch.lifecycle.Observer;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.base.BaseModel;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;

/** 修改密码 */
public class ModifyPSWActivity extends BaseActivity {
    private EditText mEtNewPsw;
    private EditText mEtConfirmPsw;
    private UserRepository mRepository;
    /**
     * Success ends the screen with RESULT_OK; a failed reply shows its message; a null value is
     * ignored.
     */
    private final Observer<BaseModel> mModifyObserver = baseModel -> {
        if (baseModel != null && baseModel.IsSuccess) {
            setResult(RESULT_OK);
            finish();
        } else if (baseModel != null) {
            ToastHelper.showToast(baseModel.Msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.modify_psw));
        mEtNewPsw = findViewById(R.id.et_new_psw);
        mEtConfirmPsw = findViewById(R.id.et_confirm_psw);
        addListener(R.id.rl_return, R.id.tv_confirm);
        mRepository = new UserRepository(getApplicationContext());
        // Shows or hides the dialog from BaseActivity as the repository's loading state flips,
        // tied to this activity's lifecycle.
        mRepository.isLoading().observe(this, isLoading -> {
            if (isLoading) {
                mLoadingDialog.show();
            } else {
                mLoadingDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.rl_return) {
            finish();
            return;
        }
        // Any click other than return is treated as the confirm button, the other view passed to
        // addListener.
        String newPsw = mEtNewPsw.getText().toString();
        String confirmPsw = mEtConfirmPsw.getText().toString();
        if (newPsw.isEmpty() || confirmPsw.isEmpty()) {
            ToastHelper.showToast(getString(R.string.toast_psw_cannot_be_null));
        } else if (!newPsw.equals(confirmPsw)) {
            ToastHelper.showToast(getString(R.string.toast_psw_not_same));
        } else {
            mRepository.modifyPsw(newPsw).observe(this, mModifyObserver);
        }
    }
}
