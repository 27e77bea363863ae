/*
 * Checks UserCenterActivity against the stub server: the profile fields, the password change, the
 * avatar menu, picking, cropping and uploading an avatar, and signing out. choose opens the bottom
 * menu and returns the started intent, while pick skips the album by feeding a result straight
 * back. answerCrop and crop step through the crop question and CropImageActivity, and uploaded
 * maps a returned photo URL to the file the server stored. Each child activity's result is handed
 * back with receiveResult, so every step depends on the one before it.
 */
package com.alrenor.live;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.ui.activity.LoginActivity;
import com.alrenor.live.ui.activity.MainActivity;
import com.alrenor.live.ui.activity.UserCenterActivity;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import javax.imageio.ImageIO;

import alvirix.album.AlbumActivity;
import alvirix.album.crop.CropImageActivity;
import alvirix.behavior.LoadingDialog;
import stub.server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UserCenterTest extends AppTest {

    /**
     * Sets versions on the model's update setting, under its lock, before each MainActivity these
     * tests build.
     */
    private MainActivity main() {
        synchronized (server.model) {
            server.model.updateSetting().versions = "1";
        }
        return Robolectric.setupActivity(MainActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Signs in through the API client directly, without the UI; the tests read a null body as a
     * refused password.
     */
    private static UserAccount login(String name, String password) throws Exception {
        return NetClient.createApi().accountLogin(name, password).execute().body();
    }

    /** Taps the photo and the bottom menu's item; the menu closes; returns what it started. */
    private static Intent choose(UserCenterActivity center, String item) {
        // Clicks every menu child whose text equals item, reading each child as a TextView. The
        // menu fragment must be gone afterwards, and the result is null when nothing was started,
        // as with cancel.
        center.findViewById(R.id.img_photo).performClick();
        waitFor(() -> true);
        ViewGroup menu = (ViewGroup) center.getSupportFragmentManager().findFragmentByTag("BottomMenuDialog").getView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (item.equals(((TextView) menu.getChildAt(i)).getText().toString())) menu.getChildAt(i).performClick();
        }
        waitFor(() -> true);
        assertNull(center.getSupportFragmentManager().findFragmentByTag("BottomMenuDialog"));
        return shadowOf(center).getNextStartedActivity();
    }

    /**
     * Hands the album's result back directly, with the path under KEY_IMAGES, so no album screen
     * is built.
     */
    private static void pick(UserCenterActivity center, File image) {
        Intent pick = choose(center, "修改头像");
        ArrayList<String> images = new ArrayList<>(Collections.singletonList(image.getPath()));
        shadowOf(center).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("KEY_IMAGES", images));
    }

    /**
     * POSITIVE sends the picture to cropping; NEGATIVE uploads it as picked.
     */
    private static void answerCrop(DialogAction action) {
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否需要裁剪", ask.getContentView().getText().toString());
        ask.getActionButton(action).performClick();
    }

    /**
     * The crop screen can finish on its own, as it does for a missing file, so done is pressed
     * only while it is still open. Its result code and intent go back to the center either way.
     */
    private static void crop(UserCenterActivity center) {
        Intent request = shadowOf(center).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        if (!crop.isFinishing()) crop.findViewById(R.id.crop_done).performClick();
        assertTrue(crop.isFinishing());
        shadowOf(center).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /**
     * The URL must begin with UPLOAD_URL; the remainder is resolved inside server.uploadDir.
     */
    private File uploaded(String url) {
        assertTrue(url.startsWith(StubServer.UPLOAD_URL));
        return server.uploadDir.resolve(url.substring(StubServer.UPLOAD_URL.length())).toFile();
    }

    /** A 40x20 picture in the device's media store, as the album lists it. */
    private static void mediaPicture() throws Exception {
        // The DATA path is read back after the insert and the PNG is written there, creating
        // parent folders first, so the album grid has exactly one entry.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "pick.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            file = new File(cursor.getString(0));
        }
        file.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
    }

    @Test
    public void profile() throws Exception {
        signIn("student1", "123456");
        MainActivity main = main();
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(UserCenterActivity.class.getName(), open.getComponent().getClassName());

        // The center shows student1's profile as signed in, and the photo must load into a bitmap.
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class, open).setup().get();
        assertEquals("张小明", text(center, R.id.text_name));
        assertEquals("男", text(center, R.id.text_sex));
        assertEquals("八年级", text(center, R.id.text_grade));
        assertEquals("城东实验中学", text(center, R.id.text_school));
        ImageView photo = center.findViewById(R.id.img_photo);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void changePassword() throws Exception {
        signIn("student1", "123456");
        UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);
        center.findViewById(R.id.btn_pwd_change).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText old = dialog.getCustomView().findViewById(R.id.edit_old);
        EditText fresh = dialog.getCustomView().findViewById(R.id.edit_new);
        EditText confirm = dialog.getCustomView().findViewById(R.id.edit_confirm);
        View ok = dialog.getActionButton(DialogAction.POSITIVE);

        // Checks run in order: old password, new password, then whether the two new entries match,
        // each with its own toast; a mismatch keeps the dialog open.
        ok.performClick();
        assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
        old.setText("123456");
        ok.performClick();
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        fresh.setText("pw2024");
        ok.performClick();
        assertEquals("两次密码输出不一致", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        confirm.setText("pw2024");
        ok.performClick();
        // Success closes the dialog, clears all three fields and changes the server's password,
        // which is shown by logging in with each password.
        assertFalse(dialog.isShowing());
        waitForToast("密码修改成功");
        assertEquals("", old.getText().toString() + fresh.getText() + confirm.getText());
        // the passwords go in the form body, not the address
        assertTrue(server.model.requests.contains("POST /api/Account/EditPwd?UserId=1001"));
        assertNotNull(login("student1", "pw2024"));
        assertNull(login("student1", "123456"));

        // a wrong old password: the server's word, the fields emptied, the password kept
        center.findViewById(R.id.btn_pwd_change).performClick();
        // These fields were taken from the first showing, so this part relies on the same dialog
        // being shown again; 123456 is now the wrong old password.
        old.setText("123456");
        fresh.setText("x");
        confirm.setText("x");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForToast("原密码错误");
        assertEquals("", old.getText().toString());
        assertNotNull(login("student1", "pw2024"));
    }

    @Test
    public void avatarMenuAndPreview() throws Exception {
        UserAccount account = signIn("student1", "123456");
        UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);
        // Cancel starts nothing.
        assertNull(choose(center, "取消"));

        // Preview opens AlbumActivity on the current photo's URL: the single image is shown, the
        // grid is hidden, and tapping the image closes the screen.
        Intent preview = choose(center, "预览");
        assertEquals(AlbumActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(account.getData().getPhoto(), preview.getStringExtra("url"));
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, preview).setup().get();
        ImageView image = album.findViewById(R.id.album_preview);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.album_grid).getVisibility());
        waitFor(() -> image.getDrawable() != null);
        image.performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void changeAvatar() throws Exception {
        signIn("student1", "123456");
        // The album reads the media store, which needs READ_EXTERNAL_STORAGE; mediaPicture adds
        // the one picture the grid is expected to list.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mediaPicture();
        MainActivity main = main();
        ImageView header = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.imgPhoto);
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
        // The first drawables of the header and center photos are kept so the final waits can tell
        // a reload apart from the initial load.
        Drawable headerBefore = header.getDrawable();
        UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);
        ImageView photo = center.findViewById(R.id.img_photo);
        waitFor(() -> photo.getDrawable() instanceof BitmapDrawable);
        Drawable before = photo.getDrawable();

        Intent request = choose(center, "修改头像");
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, request).setup().get();
        GridView grid = album.findViewById(R.id.album_grid);
        assertEquals(1, grid.getCount());
        // Picking the only item finishes the album; its result goes back to the center, which then
        // asks whether to crop.
        grid.performItemClick(null, 0, 0);
        assertTrue(album.isFinishing());
        shadowOf(center).receiveResult(request, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        answerCrop(DialogAction.POSITIVE);
        crop(center);

        // The upload runs behind a ProgressDialog; once it closes, the saved account holds the new
        // URL.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitFor(() -> !loading.isShowing());
        String url = UserAccount.load().getData().getPhoto();
        BufferedImage sent = ImageIO.read(uploaded(url));
        // Cropping the 40x20 picture yields a 20x20 square, and the server's student record
        // carries the same URL.
        assertEquals(20, sent.getWidth());
        assertEquals(20, sent.getHeight());
        assertEquals(url, server.model.student(1001).Photo);
        // Both the center photo and the drawer header photo must reload with new bitmaps.
        waitFor(() -> photo.getDrawable() != before && photo.getDrawable() instanceof BitmapDrawable);
        waitFor(() -> header.getDrawable() != headerBefore && header.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void avatarWithoutCropAndFailures() throws Exception {
        signIn("student1", "123456");
        UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);
        File image = new File(center.getFilesDir(), "pick.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", image);

        // Without cropping, the uploaded bytes equal the picked file exactly.
        pick(center, image);
        answerCrop(DialogAction.NEGATIVE);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        String url = UserAccount.load().getData().getPhoto();
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(uploaded(url).toPath()));

        // A missing file makes cropping fail: the crop screen finishes by itself and the center
        // shows a toast.
        pick(center, new File(center.getFilesDir(), "gone.png"));
        answerCrop(DialogAction.POSITIVE);
        crop(center);
        assertEquals("图片裁剪失败", ShadowToast.getTextOfLatestToast());

        // With the upload endpoint failing, the dialog shows and then closes on the error toast
        // with LoadingDialog.lock released. The saved photo URL stays the one from the first
        // upload.
        server.model.fail("HomeWork/UpdataFile", "上传失败");
        pick(center, image);
        answerCrop(DialogAction.NEGATIVE);
        Dialog failing = ShadowDialog.getLatestDialog();
        assertTrue(failing.isShowing());
        waitForToast("上传失败");
        assertFalse(failing.isShowing() || LoadingDialog.lock);
        assertEquals(url, UserAccount.load().getData().getPhoto());
    }

    @Test
    public void signOut() throws Exception {
        signIn("student1", "123456");
        // The alias is added first so that signing out can be shown to remove it.
        PushAgent.getInstance(RuntimeEnvironment.getApplication()).addAlias("1001", "server", (ok, message) -> {
        });
        MainActivity main = main();
        UserCenterActivity center = Robolectric.setupActivity(UserCenterActivity.class);

        center.findViewById(R.id.btn_exit).performClick();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否退出当前用户?", ask.getContentView().getText().toString());
        // Declining keeps the screen and the saved account.
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(center.isFinishing());
        assertNotNull(UserAccount.load());

        // Confirming clears the saved account and the push alias, finishes both the center and the
        // main screen built earlier, and opens login. A MainActivity started afterwards, with no
        // account, finishes at once.
        waitFor(() -> true);
        center.findViewById(R.id.btn_exit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> true);
        assertNull(UserAccount.load());
        assertFalse(PushAgent.getInstance(center).hasAlias("1001", "server"));
        assertTrue(center.isFinishing() && main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(center).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Robolectric.setupActivity(MainActivity.class).isFinishing());
    }
}
