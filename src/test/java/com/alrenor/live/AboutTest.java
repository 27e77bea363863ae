/*
 * Robolectric tests of the about page and the update flow, run against the stub server. They cover
 * the version shown, a manual update check that either reports no update or opens an update dialog
 * that cannot be dismissed, and an APK download through UpdateService with its notifications and
 * install intents. They also cover a failed download and its retry, a download without a length,
 * and clearing the cache. Each test seeds the server's update setting and starts MainActivity,
 * then pumps the main looper with waitFor until the network answers arrive. Downloads are run by
 * calling the service's onHandleIntent directly from the test.
 */
package com.alrenor.live;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alrenor.live.service.UpdateService;
import com.alrenor.live.ui.activity.MainActivity;
import com.alrenor.live.ui.fragment.AboutFragment;
import com.alrenor.live.widget.UpdateDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AppTest {
    /**
     * URL is the download address the seeded update setting points at. APK is the path part that
     * the server's failure switch is keyed on.
     */
    private static final String URL = "http://service.ex.edu-live.example/download/edu-live-1.1.apk";
    private static final String APK = "download/edu-live-1.1.apk";

    /**
     * The real service; each broadcast goes out as a copy, as the platform's parcelling makes it,
     * and the notification shown at that moment is noted.
     */
    public static class Updater extends UpdateService {
        /**
         * Notifications captured at each broadcast, in order, so a test can inspect the progress
         * notification after the completion notification has replaced it.
         */
        final List<Notification> shown = new ArrayList<>();

        @Override
        protected void onHandleIntent(Intent intent) {
            // Redeclared here so that code in this package can call it, as run does.
            super.onHandleIntent(intent);
        }

        @Override
        public void sendBroadcast(Intent intent) {
            shown.add(notification());
            // Each recorded broadcast keeps the extras it had when it was sent, even if the
            // service changes and resends one intent object.
            super.sendBroadcast(new Intent(intent));
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String text(Notification notification) {
        // String.valueOf turns a missing text into the string null, so an assertion fails with a
        // readable value rather than a NullPointerException.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Notification notification() {
        // Reads the notification posted with tag update and id 216. Progress, completion and
        // failure are all found in this slot, so each one replaces the one before.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification("update", 216);
    }

    private static Intent lastProgress() {
        // Scans every recorded broadcast so that the newest progress broadcast wins; the result is
        // null if none was sent.
        Intent last = null;
        for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
            if (UpdateService.ACTION_PROGRESS.equals(intent.getAction())) last = intent;
        }
        return last;
    }

    private static Updater run(Intent start) {
        // Creates the service with the start intent and handles the intent on the test thread, so
        // the download is over before this returns. The waitFor with a condition that is already
        // true then drains the main looper once, so receivers such as the dialog see the
        // broadcasts.
        Updater service = Robolectric.buildService(Updater.class, start).create().get();
        service.onHandleIntent(start);
        waitFor(() -> true);
        return service;
    }

    /**
     * Checks an install intent: the view action, the APK MIME type, a content URI from the app's
     * file provider ending in apk/new.apk, and a read grant so the installer can open the file.
     */
    private static void assertInstall(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.alrenor.live.fileprovider", intent.getData().getAuthority());
        assertTrue(intent.getData().getPath().endsWith("/apk/new.apk"));
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    private MainActivity start(String versions, boolean forced) {
        // The model is edited while holding its monitor, because the server handles requests on
        // other threads that share this object.
        synchronized (server.model) {
            server.model.updateSetting().versions = versions;
            // When forced is true, the update dialog hides its cancel button, as checkForUpdate
            // asserts.
            server.model.updateSetting().forcUpdate = forced;
        }
        return Robolectric.setupActivity(MainActivity.class);
    }

    private long settingCalls() {
        synchronized (server.model.requests) {
            // Counts only update-setting lookups, matched by the prefix of the request line the
            // server records.
            return server.model.requests.stream().filter(r -> r.startsWith(
                    "GET /api/Setting/GetSetting?keyName=Vsersions.SchoolEx.Student.Android.PPlive")).count();
        }
    }

    private static View about(MainActivity main) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Selects the menu item the way the drawer would. The title check confirms the about page
        // is shown before the fragment is looked up.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_about));
        waitFor(() -> true);
        assertEquals("关于", ((Toolbar) main.findViewById(R.id.toolBar)).getTitle().toString());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AboutFragment) return fragment.getView();
        }
        throw new AssertionError("no about page");
    }

    /** MainActivity's start finds the seed's version 2 above the app's 1; 立即更新 is tapped. */
    private static UpdateDialog updateFromStart() {
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新版本:1.1", text(dialog, R.id.tv_title));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        // The tap hides the button row and switches the content to the download state before the
        // service runs.
        dialog.findViewById(R.id.btn_update).performClick();
        assertEquals(View.GONE, dialog.findViewById(R.id.lin_btn).getVisibility());
        assertEquals("正在下载:", text(dialog, R.id.tv_content));
        return dialog;
    }

    @Test
    public void aboutShowsVersion() throws Exception {
        signIn("student1", "123456");
        // The server's version equals the app's, so no update dialog covers the about page.
        View about = about(start("1", false));
        assertEquals("点点讲评1.0", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void checkForUpdate() throws Exception {
        signIn("student1", "123456");
        MainActivity main = start("1", true);
        // The start-up check must finish first; otherwise settingCalls could not tell it apart
        // from the manual check.
        waitFor(() -> settingCalls() == 1);
        View about = about(main);

        about.findViewById(R.id.btn_update).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The manual check shows a ProgressDialog while it waits for the server.
        assertTrue(loading instanceof ProgressDialog && loading.isShowing());
        waitForToast("当前是最新版本");
        assertFalse(loading.isShowing());
        // Exactly one more request: the button does not reuse the start-up answer.
        assertEquals(2, settingCalls());
        // the same check at the start said nothing and showed nothing
        assertEquals(1, ShadowToast.shownToastCount());
        assertSame(loading, ShadowDialog.getLatestDialog());

        synchronized (server.model) {
            // With the server's version raised to 2 the next check finds an update; forced is
            // still true from start.
            server.model.updateSetting().versions = "2";
        }
        about.findViewById(R.id.btn_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertEquals("最新版本:1.1", text(dialog, R.id.tv_title));
        assertEquals("1. 优化直播播放\n2. 修复已知问题", text(dialog, R.id.tv_content));
        // With a forced update there is no cancel button, and pressing back leaves the dialog
        // open.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void downloadAndInstall() throws Exception {
        signIn("student1", "123456");
        UpdateDialog dialog = updateFromStart();
        // The tap started the service; the test takes that start intent and runs it itself.
        Intent start = shadowOf(app()).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals(URL, start.getStringExtra("url"));
        Updater service = run(start);

        Intent done = lastProgress();
        assertEquals(UpdateService.STATUS_COMPLETE, done.getIntExtra("status", -1));
        File apk = new File(done.getStringExtra("file"));
        assertEquals("apk", apk.getParentFile().getName());
        // The saved file must match the server's APK byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get(server.model.apkFile)), Files.readAllBytes(apk.toPath()));

        // The last notification captured before a broadcast is the progress one at 100 %; the
        // completion notification replaces it afterwards.
        Notification progress = service.shown.get(service.shown.size() - 1);
        assertEquals("下载进度 (100%)", text(progress));
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS));
        ProgressBar bar = dialog.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(100, bar.getProgress());

        Notification complete = notification();
        assertEquals("点点讲评", String.valueOf(complete.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(R.mipmap.ic_launcher, complete.icon);
        assertEquals("下载完成,点击安装", text(complete));
        // Both the notification tap and the install started by the download must open the
        // installer on the file-provider URI.
        assertInstall(shadowOf(complete.contentIntent).getSavedIntent());
        assertInstall(shadowOf(app()).getNextStartedActivity());

        assertEquals("下载完成,点击安装", text(dialog, R.id.tv_content));
        assertEquals("开始安装", text(dialog, R.id.btn_update));
        // The package manager is told the file is an archive of this same package; with that, the
        // install button starts the installer again.
        PackageInfo own = new PackageInfo();
        own.packageName = app().getPackageName();
        shadowOf(app().getPackageManager()).setPackageArchiveInfo(apk.getPath(), own);
        dialog.findViewById(R.id.btn_update).performClick();
        assertInstall(shadowOf(app()).getNextStartedActivity());
        waitFor(() -> true);
    }

    @Test
    public void failedDownloadSaysSoAndRetries() throws Exception {
        signIn("student1", "123456");
        // Makes the server fail the APK path with this message; passing null below clears the
        // failure.
        server.model.fail(APK, "文件不存在");
        UpdateDialog dialog = updateFromStart();
        run(shadowOf(app()).getNextStartedService());

        assertEquals(UpdateService.STATUS_ERROR, lastProgress().getIntExtra("status", -1));
        assertEquals("下载失败,点击重新下载", text(dialog, R.id.tv_content));
        assertEquals("重新下载", text(dialog, R.id.btn_update));
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar).getVisibility());
        Notification failed = notification();
        assertEquals("下载失败,点击重新下载", text(failed));
        ShadowPendingIntent retry = shadowOf(failed.contentIntent);
        // Tapping the failure notification restarts the service instead of opening a screen.
        assertTrue(retry.isService());

        dialog.findViewById(R.id.btn_update).performClick();
        // The dialog's retry starts the service again with the same URL.
        assertEquals(URL, shadowOf(app()).getNextStartedService().getStringExtra("url"));

        server.model.fail(APK, null);
        // Runs the intent saved in the failure notification, now that the server serves the file
        // again.
        run(retry.getSavedIntent());
        assertEquals(UpdateService.STATUS_COMPLETE, lastProgress().getIntExtra("status", -1));
        assertEquals("下载完成,点击安装", text(notification()));
    }

    @Test
    public void downloadWithoutLength() throws Exception {
        // A chunked response carries no content length, so the download must finish without
        // knowing the total size. No sign-in is needed here because the service is started
        // directly with the URL.
        server.model.chunked = true;
        run(new Intent(app(), Updater.class).putExtra("url", URL));
        Intent done = lastProgress();
        assertEquals(UpdateService.STATUS_COMPLETE, done.getIntExtra("status", -1));
        assertArrayEquals(Files.readAllBytes(Paths.get(server.model.apkFile)),
                Files.readAllBytes(Paths.get(done.getStringExtra("file"))));
    }

    @Test
    public void clearCache() throws Exception {
        signIn("student1", "123456");
        MainActivity main = start("1", false);
        // External storage must report mounted for the external cache to be counted and cleared.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File inner = new File(main.getCacheDir(), "images/a.bin");
        File outer = new File(main.getExternalCacheDir(), "b.bin");
        assertTrue(inner.getParentFile().mkdirs());
        // Two 1 MiB files, one in a nested internal cache folder and one in the external cache,
        // make up the 2MB the dialog shows.
        Files.write(inner.toPath(), new byte[1 << 20]);
        Files.write(outer.toPath(), new byte[1 << 20]);
        NavigationView nav = main.findViewById(R.id.nav_view);

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_clearcache));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("是否清理本地缓存(2MB)", dialog.getContentView().getText().toString());
        assertEquals("清理", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Clearing removes the nested folder and the external file but keeps the cache directory
        // itself.
        assertFalse(inner.getParentFile().exists() || outer.exists());
        assertTrue(main.getCacheDir().isDirectory());

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_clearcache));
        // With nothing left, the size reads 0K.
        assertEquals("是否清理本地缓存(0K)",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
