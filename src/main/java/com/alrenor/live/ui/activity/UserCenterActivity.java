/*
 * Shows the signed-in user's stored profile and handles three actions: changing the password,
 * logging out, and replacing the avatar. Profile data comes from the saved UserAccount, which is
 * loaded once in initVariable and kept in a field that later steps read and change. The avatar
 * change runs in order: the bottom menu starts the album picker, onActivityResult sends the chosen
 * image to cropPhoto, an optional crop returns through onActivityResult again, uploadFile sends
 * the file, and updateStudentPhoto stores the returned URL. Password changes and logout each go
 * through a confirmation dialog before any request or state change.
 */
package com.alrenor.live.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.alrenor.live.R;
import com.alrenor.live.base.BaseActivity;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.DataResponse;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.util.Toast;
import com.umeng.message.PushAgent;

import alvirix.album.AlbumPicker;
import alvirix.album.crop.Crop;
import alvirix.behavior.LoadingDialog;
import alvirix.rxbus.RxBus;
import alvirix.util.XLog;
import alvirix.widget.CircleImageView;
import alvirix.widget.dialog.BottomMenuDialog;
import alvirix.widget.selector.SelectorButton;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * 个人中心
 */
public class UserCenterActivity extends BaseActivity {
    @BindView(R.id.img_photo)
    CircleImageView imgPhoto;
    @BindView(R.id.text_name)
    TextView textName;
    @BindView(R.id.text_sex)
    TextView textSex;
    @BindView(R.id.text_grade)
    TextView textGrade;
    @BindView(R.id.text_school)
    TextView textSchool;
    @BindView(R.id.btn_pwd_change)
    FrameLayout btnPwdChange;
    @BindView(R.id.btn_exit)
    SelectorButton btnExit;

    /**
     * Set once in initVariable. updateStudentPhoto changes its photo and saves it, and removeAlias
     * reads it after logout has cleared the stored account.
     */
    private UserAccount userAccount;

    /**
     * Inflated once and passed to every password dialog; editPwd empties its three fields after a
     * valid submit.
     */
    private View pwdView;
    private EditText editOld, editNew, editConfirm;
    /**
     * Built once here and shown each time the avatar is tapped.
     */
    private BottomMenuDialog menuDialog;

    @Override
    protected int getContentView() {
        return R.layout.activity_usercenter;
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        userAccount = UserAccount.load();
        // The placeholder avatar shows until the photo loads, or stays if it does not.
        Glide.with(this).load(userAccount.getData().getPhoto()).asBitmap().placeholder(R.drawable.im_ic_avatar).into(imgPhoto);
        textName.setText(userAccount.getData().getName());
        textSex.setText(userAccount.getData().getGender());
        textGrade.setText(userAccount.getData().getGradeName());
        textSchool.setText(userAccount.getData().getSchoolName());
        pwdView = LayoutInflater.from(this).inflate(R.layout.layout_pwd_change, null);
        editOld = pwdView.findViewById(R.id.edit_old);
        editNew = pwdView.findViewById(R.id.edit_new);
        editConfirm = pwdView.findViewById(R.id.edit_confirm);
        // "Preview" opens the current photo URL. "Change avatar" picks a single image whose result
        // comes back through onActivityResult with AlbumPicker.REQUEST_ALBUM. The cancel item has
        // no listener.
        menuDialog = new BottomMenuDialog.BottomMenuBuilder()
                .addItem("预览", v -> AlbumPicker.builder().preview(userAccount.getData().getPhoto()).start(this))
                .addItem("修改头像", v -> AlbumPicker.builder().single().start(this))
                .addItem("取消", null)
                .build();
    }

    @OnClick({R.id.btn_pwd_change, R.id.btn_exit})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_pwd_change: {
                new MaterialDialog.Builder(this)
                        .title("密码修改")
                        .customView(pwdView, false)
                        .positiveText("确认")
                        .negativeText("放弃")
                        .autoDismiss(false)
                        .onPositive((dialog, which) -> {
                            String oldPwd = editOld.getText().toString();
                            String newPwd = editNew.getText().toString();
                            String confirm = editConfirm.getText().toString();
                            // Checks run in order and stop at the first failure. For example, old
                            // "a", new "abc" and confirm "abd" reach the mismatch toast. An empty
                            // confirm with a non-empty new password also fails the equals check.
                            if (TextUtils.isEmpty(oldPwd)) {
                                Toast.show("请输入旧密码");
                            } else if (TextUtils.isEmpty(newPwd)) {
                                Toast.show("请输入新密码");
                            } else if (!newPwd.equals(confirm)) {
                                Toast.show("两次密码输出不一致");
                            } else {
                                dialog.dismiss();
                                editPwd(oldPwd, newPwd);
                            }
                        }).onNegative((dialog, which) -> dialog.dismiss()).show();
                break;
            }
            case R.id.btn_exit: {
                new MaterialDialog.Builder(this)
                        .content("是否退出当前用户?")
                        .positiveText("退出")
                        .negativeText("取消")
                        .onPositive((dialog, which) -> {
                            // Logout steps: close this screen, clear the stored account, drop the
                            // push alias, broadcast event 102 on the bus, then open the login
                            // screen.
                            finish();
                            UserAccount.clear();
                            removeAlias();
                            RxBus.get().send(102);
                            startActivity(LoginActivity.class);
                        }).show();
                break;
            }
        }
    }

    /**
     * Unbinds the push alias built from the student id with alias type "server". The result is
     * only logged, so logout continues whether or not it succeeds.
     */
    private void removeAlias() {
        if (userAccount != null)
            PushAgent.getInstance(this).removeAlias(String.valueOf(userAccount.getData().getStudentId()), "server", (isSuccess, message) -> XLog.e("removeAlias isSuccess " + isSuccess + "   message  " + message));
    }

    @OnClick(R.id.img_photo)
    public void photoClick() {
        menuDialog.show(getSupportFragmentManager());
    }

    /**
     * Shows a loading dialog and empties the fields so the next password dialog opens blank, then
     * sends the student id with the old and new passwords. Only success gives the user feedback.
     */
    private void editPwd(String oldPwd, String newPwd) {
        LoadingDialog.show(this, "请稍后...");
        editOld.setText("");
        editNew.setText("");
        editConfirm.setText("");
        NetClient.createApi()
                .editPwd(userAccount.getData().getStudentId(), oldPwd, newPwd)
                .enqueue(new NetCallBack<ResponseBody>() {
                    @Override
                    public void onSucceed(ResponseBody response) {
                        Toast.show("密码修改成功");
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10233: 相册选图返回, 6709: 裁剪返回, 404: 裁剪出错
        if (requestCode == AlbumPicker.REQUEST_ALBUM && resultCode == RESULT_OK) {
            List<String> imgs = data.getStringArrayListExtra(AlbumPicker.KEY_IMAGES);
            // Only the first selected image is used, and an empty or missing list does nothing.
            if (imgs != null && imgs.size() > 0) {
                cropPhoto(imgs.get(0));
            }
        } else if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            // Crop.getOutput gives the URI of the cropped file, and its path is uploaded.
            String path = Crop.getOutput(data).getPath();
            if (!TextUtils.isEmpty(path)) {
                uploadFile(new File(path));
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.show("图片裁剪失败");
        }
    }

    /**
     * "Yes" starts a square crop into the default result URI, and that result comes back under
     * Crop.REQUEST_CROP. "No" uploads the original file, but only if it exists on disk.
     */
    private void cropPhoto(String path) {
        new MaterialDialog.Builder(this)
                .content("是否需要裁剪")
                .positiveText("是")
                .negativeText("否")
                .onPositive((dialog, which) -> Crop.of(Uri.fromFile(new File(path)), Crop.getDefaultResultUri(getBaseContext())).asSquare().start(this))
                .onNegative((dialog, which) -> {
                    File file = new File(path);
                    if (file.exists())
                        uploadFile(file);
                })
                .build().show();

    }

    /**
     * Sends the file as an image/jpeg body. On success the response's data string, logged here, is
     * taken as the new photo URL and passed to updateStudentPhoto. Any exception in that step is
     * logged and not rethrown.
     */
    private void uploadFile(File file) {
        LoadingDialog.show(this, "正在上传图片");
        // Stays true for the whole upload and is reset in both callbacks.
        LoadingDialog.lock = true;
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        NetClient.createApi()
                .uploadFile(requestBody)
                .enqueue(new NetCallBack<DataResponse>() {
                    @Override
                    public void onSucceed(DataResponse response) {
                        LoadingDialog.lock = false;
                        try {
                            XLog.e(response.getData());
                            updateStudentPhoto(response.getData());
                        } catch (Exception e) {
                            XLog.exception(e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure() {
                        LoadingDialog.lock = false;
                        LoadingDialog.stop();
                    }
                });
    }

    /**
     * Links the uploaded URL to the student on the server. Only after that succeeds does it update
     * the cached account, save it, reload the avatar view and broadcast event 104 with the URL so
     * other listeners can refresh.
     */
    private void updateStudentPhoto(final String url) {
        NetClient.createApi().updateStudentPhoto(userAccount.getData().getStudentId(), url).enqueue(new NetCallBack<ResponseBody>() {
            @Override
            public void onSucceed(ResponseBody response) {
                userAccount.getData().setPhoto(url);
                UserAccount.save(userAccount);
                Glide.with(getApplicationContext()).load(url).asBitmap().placeholder(R.drawable.im_ic_avatar).into(imgPhoto);
                RxBus.get().send(104, url);
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
