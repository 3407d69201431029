/*
 * Runs the sign-in screen: an account field and a password field filled from saved entries, a
 * popup list of those entries, a password visibility toggle, and a QR scan that fills the account.
 * Saved entries arrive from LoginViewModel's user list, are reversed, and are copied into
 * mAccountPasswordList, which shares its order with the popup so click positions index it
 * directly. Typing an account looks it up in that copy to fill the password. Pressing login stores
 * the credentials in ComponentUser.sUser and calls login(); the observed result either opens the
 * main page and finishes, or shows the returned message.
 */
package cn.zalvotec.user.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import cn.zalvotec.base.base.BaseActivity;
import cn.zalvotec.base.bean.User;
import cn.zalvotec.base.utils.LogUtil;
import cn.zalvotec.base.utils.ToastHelper;
import cn.zalvotec.duasmaop.permission.DuPermission;
import cn.zalvotec.duasmaop.permission.PermissionCallback;
import cn.zalvotec.user.ComponentUser;
import cn.zalvotec.user.R;
import cn.zalvotec.user.data.UserRepository;
import cn.zalvotec.user.data.local.UserBean;
import cn.zalvotec.user.viewmodel.LoginViewModel;
import cn.zalvotec.user.widget.PopupAccountList;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponentCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener, PopupAccountList.OnPopItemClickListener {
    private EditText mAccountView;
    private EditText mPasswordView;
    private View mIvCleanAccount;
    private View mIvCleanPsw;
    private PopupAccountList mAccountList;
    private LoginViewModel mLoginViewModel;
    /**
     * Same order as the popup's data, so popup positions can be used as indexes here; refilled on
     * every non-empty user list emission.
     */
    private List<UserBean> mAccountPasswordList = new ArrayList<>();
    /**
     * Lets a success result open the main page at most once for this activity, even if the result
     * LiveData delivers success again before finish takes effect.
     */
    private boolean mShouldOpenMainPage = true;

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Views and text watchers must exist before listeners are attached and before the
        // observers in subscribeUI start writing into the fields.
        initView();
        addListener(R.id.tv_login, R.id.iv_pop, R.id.cb_password_visible, R.id.tv_i_try_to_use,
                R.id.iv_clean_account, R.id.iv_clean_psw, R.id.iv_qrcode);
        subscribeUI();
    }

    private void checkCameraPermission() {
        DuPermission.with(this)
                .permissions(Manifest.permission.CAMERA)
                .request(new PermissionCallback() {
                    @Override
                    public void hasPermission(List<String> succeedPermissions, List<String> failPermissions) {
                        openCamera();
                    }

                    @Override
                    public void noPermissions(List<String> failPermissions, List<String> permanentDeniedPermissions) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(getString(R.string.user_permission_location_rationale))
                                .setMessage(getString(R.string.user_permission_location_rationale_again))
                                .setPositiveButton(getString(R.string.user_confirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DuPermission.startSettingPage(LoginActivity.this);
                                    }
                                })
                                .show();
                    }
                });
    }

    private void openCamera() {
        // Asynchronous call to the camera component, cancelled if this activity is destroyed, with
        // the result delivered on the main thread.
        CC.obtainBuilder("component_camera").cancelOnDestroyWith(this).setActionName("camera_capture")
                .build().callAsyncCallbackOnMainThread(new IComponentCallback() {
            @Override
            public void onResult(CC cc, CCResult result) {
                if (result.isSuccess()) {
                    Object obj = result.getDataItem("camera_key_scan_code_value");
                    if (null != obj) {
                        String code = obj.toString();
                        mAccountView.setText(code);
                        // Setting the account fires the account watcher, which may fill a saved
                        // password for it; clearing afterwards means a scanned account always
                        // starts with an empty password.
                        mPasswordView.setText("");
                    }
                }
            }
        });
    }

    private void initView() {
        findViewById(R.id.tv_i_try_to_use).setVisibility(View.GONE);
        mAccountView = findViewById(R.id.et_account);
        mPasswordView = findViewById(R.id.password);
        mIvCleanAccount = findViewById(R.id.iv_clean_account);
        mIvCleanPsw = findViewById(R.id.iv_clean_psw);
        mAccountList = new PopupAccountList(this, this);
        mAccountList.setOnPopItemClickListener(this);
        mAccountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clears first so that an account with no saved match leaves the password empty;
                // if several entries match ignoring case, the last one in the list wins.
                mPasswordView.setText("");
                for (UserBean userBean : mAccountPasswordList) {
                    if (userBean.account.equalsIgnoreCase(s.toString())) {
                        mPasswordView.setText(userBean.password);
                    }
                }
                // The clear icon shows only while the field has text and focus, so text set by
                // code while the field is unfocused keeps it hidden.
                if (s.length() > 0 && mAccountView.isFocused()) {
                    mIvCleanAccount.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanAccount.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        mPasswordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (charSequence.length() > 0 && mPasswordView.isFocused()) {
                    mIvCleanPsw.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanPsw.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus changes do not fire the text watcher, so this re-checks the same text-and-focus
        // rule for the clear icon.
        mAccountView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !mAccountView.getText().toString().isEmpty()) {
                    mIvCleanAccount.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanAccount.setVisibility(View.GONE);
                }
            }
        });
        mPasswordView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus && !mPasswordView.getText().toString().isEmpty()) {
                    mIvCleanPsw.setVisibility(View.VISIBLE);
                } else {
                    mIvCleanPsw.setVisibility(View.GONE);
                }
            }
        });
    }

    private void subscribeUI() {
        LoginViewModel.Factory factory = new LoginViewModel.Factory(new UserRepository(getApplicationContext()));
        // ViewModelProviders keeps the same LoginViewModel across configuration changes; the
        // factory is only used when one must be created.
        mLoginViewModel = ViewModelProviders.of(this, factory).get(LoginViewModel.class);
        // Observe login
        mLoginViewModel.loginResult().observe(this, new Observer<User>() {
            @Override
            public void onChanged(@Nullable User userBaseModel) {
                // A null result is ignored; a non-null failure shows its Msg as a toast.
                if (userBaseModel != null && userBaseModel.IsSuccess) {
                    LogUtil.e("登录成功，跳转主页");
                    if (mShouldOpenMainPage) {
                        mShouldOpenMainPage = false;
                        CC.obtainBuilder("component_app").setActionName("app_open_main").build().call();
                    }
                    // Finishes on every success, whether or not this call opened the main page.
                    finish();
                } else if (userBaseModel != null) {
                    ToastHelper.showToast(userBaseModel.Msg);
                }
            }
        });
        /*Show isLoading*/
        mLoginViewModel.isLoading().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                if (aBoolean) {
                    mLoadingDialog.show();
                } else {
                    mLoadingDialog.dismiss();
                }
            }
        });
        /* Show data */
        mLoginViewModel.getUserList().observe(this, new Observer<List<UserBean>>() {
            @Override
            public void onChanged(@Nullable List<UserBean> userBeans) {
                // Cleared even for a null or empty list, but the popup data and the two fields are
                // only updated when the list has entries.
                mAccountPasswordList.clear();
                if (userBeans != null && userBeans.size() > 0) {
                    // Reverses the emitted list in place before it is shared with the popup and
                    // the local copy, so both see the same order; for rows a, b, c the popup shows
                    // c, b, a and c fills the fields.
                    Collections.reverse(userBeans);
                    mAccountList.setData(userBeans);
                    mAccountPasswordList.addAll(userBeans);
                    UserBean userBean = userBeans.get(0);
                    mAccountView.setText(userBean.account);
                    // Puts the cursor after the account text; the password is then set explicitly
                    // even though the account watcher has already looked it up.
                    mAccountView.setSelection(userBean.account.length());
                    mPasswordView.setText(userBean.password);
                }
            }
        });
    }

    @Override
    public void addListener(@IdRes int... res) {
        for (int i : res) {
            // The visibility checkbox gets a checked-change listener rather than a click listener;
            // every other id is wired to onClick.
            if (i == R.id.cb_password_visible) {
                ((CheckBox) findViewById(R.id.cb_password_visible)).setOnCheckedChangeListener(this);
            } else {
                findViewById(i).setOnClickListener(this);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_login) {
            String account = String.valueOf(mAccountView.getText());
            String password;
            if (account.isEmpty()) {
                ToastHelper.showToast(getResources().getString(R.string.toast_username_cannot_be_null));
            } else if ((password = String.valueOf(mPasswordView.getText())).isEmpty()) {
                ToastHelper.showToast(getResources().getString(R.string.toast_psw_cannot_be_null));
            } else {
                // login() takes no arguments, so the credentials must be placed here before it is
                // called.
                ComponentUser.sUser = new User(account, password);//全局持有用户名和密码
                mLoginViewModel.login();
            }
        } else if (id == R.id.iv_pop) {
            // Hides the keyboard before showing the saved-account popup anchored to the account
            // field.
            closeKeyboard();
            mAccountList.showPopup(mAccountView);
        } else if (id == R.id.tv_i_try_to_use) {
            ComponentUser.sUser = new User("electrombiletest", "TRIAL_ACCOUNT_PASSWORD");
            mLoginViewModel.login();
        } else if (id == R.id.iv_qrcode) {
            checkCameraPermission();
        } else if (id == R.id.iv_clean_account) {
            mAccountView.setText("");
        } else if (id == R.id.iv_clean_psw) {
            mPasswordView.setText("");
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            mPasswordView.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            Editable etable = mPasswordView.getText();
            // Keeps the cursor at the end of the password after the input type changes, in both
            // branches.
            Selection.setSelection(etable, etable.length());
        } else {
            mPasswordView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            Editable etable = mPasswordView.getText();
            Selection.setSelection(etable, etable.length());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes mAccountPasswordList, which holds the popup's entries in the same
        // order.
        mAccountView.setText(mAccountPasswordList.get(position).account);
        mPasswordView.setText(mAccountPasswordList.get(position).password);
        // Moves focus to the password with the cursor at its end, then closes the popup.
        mPasswordView.requestFocus();
        mPasswordView.setSelection(mPasswordView.getText().toString().length());
        mAccountList.dismiss();
    }

    @Override
    public void onPopItemClick(int position) {
        // Asks the ViewModel to delete the entry at this popup position and clears both fields at
        // once.
        mLoginViewModel.deleteUser(mAccountPasswordList.get(position));
        mAccountView.setText("");
        mPasswordView.setText("");
    }
}
