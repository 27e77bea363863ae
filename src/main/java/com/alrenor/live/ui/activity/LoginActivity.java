/*
 * Signs a student in. It checks that both fields are filled and sends the login request under a
 * fixed request key. On success it stores the account and last login name, registers the student
 * id as a push alias, then opens MainActivity and closes itself. The account field is prefilled
 * from the stored last login name, and leaving the screen cancels a pending login request by the
 * same key.
 */
package com.alrenor.live.ui.activity;

import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.alrenor.live.R;
import com.alrenor.live.base.BaseActivity;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.http.apigatway.RequestKey;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.util.Toast;
import com.umeng.message.PushAgent;

import alvirix.behavior.LoadingDialog;
import alvirix.util.XLog;
import alvirix.widget.selector.SelectorButton;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.edit_account)
    EditText editAccount;

    @BindView(R.id.edit_password)
    EditText editPassword;

    @BindView(R.id.btn_login)
    SelectorButton btnLogin;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        // Prefills the account field with the name saved by the previous successful login.
        editAccount.setText(UserAccount.lastAccount());
    }

    @OnClick(R.id.btn_login)
    public void login(){
        // Each empty field stops the login with a prompt before the loading dialog or request
        // starts.
        if (TextUtils.isEmpty(editAccount.getText())){
            Toast.show("请输入用户名");
            return;
        }

        if (TextUtils.isEmpty(editPassword.getText())){
            Toast.show("请输入密码");
            return;
        }
        LoadingDialog.show(this);
        // Tagging the call with KEY_LOGIN lets onDestroy cancel it by that key.
        NetClient.request(RequestKey.KEY_LOGIN,
                NetClient.createApi().accountLogin(editAccount.getText(),editPassword.getText()),
                new NetCallBack<UserAccount>() {
                    @Override
                    public void onSucceed(UserAccount userAccount) {
                        UserAccount.save(userAccount);
                        // The login name saved here is what initVariable prefills on the next
                        // visit.
                        UserAccount.saveLastAccount(userAccount.getData().getLoginName());
                        addAlias(userAccount.getData().getStudentId());
                        startActivity(MainActivity.class);
                        // Finishing removes the login screen, so going back from MainActivity does
                        // not return here.
                        finish();
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    private void addAlias(int id){
        PushAgent mPushAgent = PushAgent.getInstance(this);
        // The alias is the student id as text with the alias type "server"; its outcome is only
        // logged.
        mPushAgent.addAlias(String.valueOf(id),"server",
                (boolean isSuccess,String message) -> XLog.e("addAlias isSuccess " + isSuccess+ "   message  " + message));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetClient.cancel(RequestKey.KEY_LOGIN);
    }
}
