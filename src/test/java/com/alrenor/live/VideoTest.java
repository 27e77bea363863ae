/*
 * Drives VideoActivity end to end under Robolectric. Each test signs in, shapes the stub server's
 * model, then opens the page with open() and works its player, tabs, lists and comment box. It
 * asserts on views, dialogs, toasts and the requests the server recorded. Loading and playback
 * finish asynchronously, so every action is followed by waitFor on some condition before views are
 * read. The player's clock only moves through play(), so position and report assertions always
 * come after it. Changes to server.model are made while holding the model's lock.
 */
package com.alrenor.live;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alrenor.live.ui.activity.VideoActivity;
import com.alrenor.live.ui.fragment.EvaluateFragment;
import com.alrenor.live.ui.fragment.RecommendFragment;
import com.alrenor.live.ui.fragment.WebFragment;
import com.alrenor.live.util.DateUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import alvirix.ijkplayer.Definition;
import alvirix.ijkplayer.XFullVideoPlayer;
import alvirix.ijkplayer.XVideoPlayer;
import alvirix.ijkplayer.widget.VolumeBrightView;
import stub.server.Model;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {
    /**
     * Dialog text expected when the account has no subscription; subscriptionLimit compares it
     * verbatim.
     */
    private static final String LIMIT = "该课程尚未订阅,请订阅后再试";

    /**
     * Passes the period id and a status (3 for playback, 1 for live, 0 elsewhere in these tests)
     * and runs setup(), so the activity is already resumed; callers keep the controller to rotate,
     * re-intent or destroy it.
     */
    private static ActivityController<VideoActivity> open(int id, int status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("id", id).putExtra("status", status);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    private static XVideoPlayer player(VideoActivity activity) {
        return activity.findViewById(R.id.videoPlayer);
    }

    /**
     * Before a stream is prepared, or after the limit dialog releases it, currentMediaplayer() is
     * null, and that counts as not playing.
     */
    private static boolean playing(XVideoPlayer player) {
        return player.currentMediaplayer() != null && player.currentMediaplayer().isPlaying();
    }

    /** Moves the clock the player's position follows, then lets one tick of its 1 s timer land. */
    private static void play(long ms) throws InterruptedException {
        // Runs every main-looper message due within the next ms milliseconds of the shadow clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // Real-time wait for the player's timer; the 500 ms beyond its period leaves room for
        // scheduling delay.
        Thread.sleep(1500);
        // An always-true condition: as in rotate and tabs, it only lets queued main-thread work
        // run before the caller asserts.
        waitFor(() -> true);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Requests matching the pattern from their start. */
    private int count(String request) {
        // Locks the list itself so the stream does not race with requests still being recorded.
        synchronized (server.model.requests) {
            // The argument is a regex prefix, with '.*' appended so any query string after it
            // still matches. For example, "POST /api/PeriodReview/Add" counts every report
            // whatever its parameters; callers escape '?' as \\?.
            return (int) server.model.requests.stream().filter(r -> r.matches(request + ".*")).count();
        }
    }

    private static String dialogText() {
        // Assumes the latest dialog is a MaterialDialog with content text, as the subscription
        // dialog is.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    private static RecyclerView list(View root) {
        RecyclerView list = root.findViewById(R.id.recyclerView);
        // Blocks until rows exist, so an empty server result makes this wait instead of returning
        // an empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static Fragment page(ViewPager pager, int position) {
        // The tests compare this result with the fragment manager's list, so they rely on getItem
        // returning the instance the pager shows.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
    }

    private static View row(RecyclerView list, int position) {
        // Off-screen rows have no view holder; the wait covers the layout pass the scroll
        // triggers.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Covers a subscribed account: the definition list built from the server's play list, pausing
     * and resuming progress, and seeking by drag.
     */
    @Test
    public void playPeriod() throws Exception {
        signIn("student1", "123456");
        synchronized (server.model) {
            String v = "http://vod.edu-live.example/vod/p102/";
            // Entries go in shuffled order. The asserted result holds only definitions 2, 3 and 4,
            // ascending, so entries 0, 1 and 5 must be left out wherever they sit.
            server.model.period(102).VodPlayList = Arrays.asList(new Model.VodPlay(5, v + "5.m3u8"),
                    new Model.VodPlay(1, v + "1.mp4"), new Model.VodPlay(3, v + "3.m3u8"),
                    new Model.VodPlay(0, v + "0.m3u8"), // definition 0 sorts last
                    new Model.VodPlay(2, v + "2.m3u8"), new Model.VodPlay(4, v + "4.m3u8"));
        }
        XVideoPlayer player = player(open(102, 3).get());
        waitFor(() -> playing(player));
        List<String> definitions = new ArrayList<>();
        for (Definition d : player.definitions)
            definitions.add(d.getDefinition() + d.getDefinitionName() + d.getDefinitionPath().replaceAll(".*/", ""));
        assertEquals(Arrays.asList("2标清2.m3u8", "3高清3.m3u8", "4原画4.m3u8"), definitions);
        // Playback starts on the first, lowest kept definition.
        assertSame(player.definitions.get(0), player.currentDefinition);
        // The duration is shown as mm:ss, here 60 s.
        assertEquals("01:00", text(player, R.id.textDuration));

        play(5000);
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals("00:05", text(player, R.id.textStart));
        // Progress is in ms: 5000 ms of clock divided by 1000 gives 5.
        assertEquals(5, seekBar.getProgress() / 1000);
        player.findViewById(R.id.btn_start).performClick();
        assertFalse(playing(player));
        // While paused, another 5 s of clock must leave the shown position at 00:05.
        play(5000);
        assertEquals("00:05", text(player, R.id.textStart));
        player.findViewById(R.id.btn_start).performClick();
        assertTrue(playing(player));

        // a progress tick during the drag leaves the dragged position
        player.onStartTrackingTouch(seekBar);
        // 30000 ms is 00:30; the tick from play(0) runs mid-drag and must not overwrite it.
        seekBar.setProgress(30000);
        play(0);
        player.onStopTrackingTouch(seekBar);
        // After release, 2 s of play from 30 s gives 00:32.
        play(2000);
        assertEquals("00:32", text(player, R.id.textStart));
        // subscribed: past the 10 s limit it keeps playing
        assertTrue(playing(player));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void periodWithoutVideo() throws Exception {
        signIn("student1", "123456");
        synchronized (server.model) {
            server.model.period(201).VodPlayList = Arrays.asList(new Model.VodPlay(1, "http://vod.example/201.mp4"));
        }
        // Ids 104 and 999 open with status 0. Id 201 opens with status 3, but its only entry is
        // definition 1, which lies outside the kept range. All three must end in the no-video
        // toast with no player.
        for (int id : new int[]{104, 999, 201}) {
            // Reset each round so waitForToast matches this open's toast and not one left from the
            // previous id.
            ShadowToast.reset();
            XVideoPlayer player = player(open(id, id == 201 ? 3 : 0).get());
            waitForToast("视频不存在");
            assertNull(player.currentMediaplayer());
        }
    }

    @Test
    public void playRecord() throws Exception {
        signIn("student1", "123456");
        // Every review report fails at first, and the page shows the failure as a toast.
        server.model.fail("api/PeriodReview/Add", "记录失败");
        VideoActivity activity = open(102, 3).get();
        waitForToast("记录失败");
        play(4000);
        // one report at a time: once the 4 s report is asked for, the earlier ones are answered
        waitFor(() -> count("POST /api/PeriodReview/Add\\?PeriodId=102&Duration=4\\d{3}&") > 0);
        server.model.fail("api/PeriodReview/Add", null);
        // Once failures are lifted exactly one review is stored, so the earlier failed reports do
        // not each become a record.
        waitFor(() -> server.model.reviews.size() == 1);
        Model.Review review = server.model.reviews.get(0);
        // Duration is sent in ms, so 4xxx / 1000 gives 4; 1001 is the signed-in student's id.
        assertEquals("102 4 1001", review.PeriodId + " " + review.Duration / 1000 + " " + review.StudentId);

        // At least the failed report and the later one were asked for.
        int asked = count("POST /api/PeriodReview/Add");
        assertTrue(asked >= 2);
        // Three more seconds keep playing but add no request, so the count taken before must not
        // grow.
        play(3000);
        assertTrue(playing(player(activity)));
        assertEquals(asked, count("POST /api/PeriodReview/Add"));
        assertEquals(1, server.model.reviews.size());
    }

    @Test
    public void subscriptionLimit() throws Exception {
        signIn("student2", "654321");
        // The live period (status 1) is refused at once: the dialog shows, and neither a player
        // nor definitions are set up.
        XVideoPlayer live = player(open(103, 1).get());
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(LIMIT, dialogText());
        assertNull(live.currentMediaplayer());
        assertNull(live.definitions);

        XVideoPlayer player = player(open(102, 3).get());
        waitFor(() -> playing(player));
        // Playback is allowed for 10 s. At 9 s only the dialog from the live page has been shown;
        // the 10th second shows the second dialog and releases the player.
        play(9000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(playing(player));
        play(1000);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(LIMIT, dialogText());
        assertNull(player.currentMediaplayer());
        // Another second adds no dialog, so the limit fires once per page.
        play(1000);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    private static void rotate(ActivityController<VideoActivity> controller, String orientation) {
        // '+' adds the orientation qualifier to the current ones instead of replacing them all;
        // configurationChange then delivers it to the activity.
        RuntimeEnvironment.setQualifiers("+" + orientation);
        controller.configurationChange();
        waitFor(() -> true);
    }

    /**
     * Sends down, move and up at the same x, 50 ms apart, so the gesture is purely vertical.
     */
    private static void swipe(View view, float x, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    @Test
    public void fullScreenAndDefinitions() throws Exception {
        signIn("student1", "123456");
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // A registered accelerometer lets the page attach its orientation listener; the end of the
        // test checks that the listener is removed.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<VideoActivity> controller = open(102, 3);
        VideoActivity activity = controller.get();
        XVideoPlayer player = player(activity);
        waitFor(() -> playing(player));

        // The click only requests landscape; the test then applies the landscape configuration
        // itself through rotate.
        player.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        rotate(controller, "land");
        XFullVideoPlayer full = activity.findViewById(R.id.FULLSCREEN_ID);
        // The TextureView moves from the inline player to the full-screen one and leaves the
        // inline render group empty.
        assertTrue(full.renderGroup.getChildAt(0) instanceof TextureView);
        assertEquals(0, ((ViewGroup) player.findViewById(R.id.renderGroup)).getChildCount());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        play(5000);
        assertEquals("00:05", text(full, R.id.textStart));
        assertEquals("标清", text(full, R.id.text_code));
        full.findViewById(R.id.text_code).performClick();
        // The definition menu is the last child added to the full-screen player.
        ViewGroup menu = (ViewGroup) full.getChildAt(full.getChildCount() - 1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // Index 2 holds the second definition's label and index 4 the third.
        TextView label = (TextView) menu.getChildAt(2);
        assertEquals("高清", label.getText().toString());
        // each label fits its 30 dp row
        waitFor(() -> label.getHeight() > 0);
        // The text size in px must fit in the row height minus vertical padding.
        assertTrue(label.getHeight() - label.getPaddingTop() - label.getPaddingBottom() >= label.getTextSize());
        label.performClick();
        assertEquals(View.GONE, menu.getVisibility());
        // The switch is done when playback has resumed and no second player is held.
        waitFor(() -> playing(player) && player.getInverseMediaplayer() == null);
        assertTrue(player.currentDefinition.getDefinitionPath().endsWith("/2.m3u8"));
        assertEquals("高清", text(full, R.id.text_code));
        // The switch keeps the 5 s position.
        assertEquals(5, player.getCurrentPosition() / 1000);
        // a second switch plays as the first: the old stream goes and the new one keeps its surface
        full.findViewById(R.id.text_code).performClick();
        menu.getChildAt(4).performClick();
        waitFor(() -> playing(player) && player.getInverseMediaplayer() == null);
        assertEquals("原画", text(full, R.id.text_code));

        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        AudioManager audio = activity.getSystemService(AudioManager.class);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Volume starts at 0. A swipe on the right side from 75% to 25% of the height covers half
        // the screen, which gives max / 2.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        swipe(full, w * 0.75f, h * 0.75f, h * 0.25f);
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(max / 2, ((VolumeBrightView) full.findViewById(R.id.volumeView)).getProgress());
        VolumeBrightView bright = full.findViewById(R.id.brightView);
        int before = bright.getProgress();
        // A swipe on the left side sets brightness: half the height adds 127 out of 255, capped at
        // 255.
        swipe(full, w * 0.25f, h * 0.75f, h * 0.25f);
        assertEquals(Math.min(255, before + 127), bright.getProgress());
        // Window brightness is the progress scaled to 0..1; 255 gives 1.0.
        assertEquals(bright.getProgress() / 255f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Leaving full screen requests portrait and puts the TextureView back in the inline player
        // once rotated.
        full.findViewById(R.id.btn_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate(controller, "port");
        assertNull(activity.findViewById(R.id.FULLSCREEN_ID));
        assertTrue(((ViewGroup) player.findViewById(R.id.renderGroup)).getChildAt(0) instanceof TextureView);

        rotate(controller, "land");
        assertTrue(activity.findViewById(R.id.FULLSCREEN_ID) instanceof XFullVideoPlayer);
        // back first leaves full screen
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        rotate(controller, "port");
        assertNull(activity.findViewById(R.id.FULLSCREEN_ID));
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);

        // stopping before a switch shows its first frame ends the old stream too
        IMediaPlayer old = player.currentMediaplayer();
        player.switchDefinition(player.definitions.get(0));
        player.stopPlayback();
        assertFalse(old.isPlaying());
        assertNull(player.getInverseMediaplayer());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The sensor listener stays registered while the page lives.
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        controller.pause().stop().destroy();
        // the orientation sensor is let go with the page
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void tabs() throws Exception {
        signIn("student1", "123456");
        ActivityController<VideoActivity> controller = open(101, 3);
        VideoActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        // Tab order is recommend, detail, evaluate, matching the fragment types checked next.
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("详细", tabs.getTabAt(1).getText());
        assertEquals("评价", tabs.getTabAt(2).getText());
        assertTrue(page(pager, 0) instanceof RecommendFragment);
        assertTrue(page(pager, 2) instanceof EvaluateFragment);
        WebFragment web = (WebFragment) page(pager, 1);
        // The detail tab's web view loads the explanation page for this period id.
        assertEquals("http://api.example/home/PeriodExplain?id=101",
                shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl());

        // live first, then playbacks newest first; the current one (101, oldest) is scrolled to
        RecyclerView list = list(pager.getChildAt(0));
        // The recommend list is fetched exactly once on open.
        assertEquals(1, count("POST /api/CoursePeriod/GetPeriodList\\?Status=10&Type=2&studentid=1001"));
        // Six rows; the last, position 5, is the current period and must be scrolled into view.
        assertEquals(6, list.getAdapter().getItemCount());
        waitFor(() -> ((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() == 5);
        assertEquals("第1讲 函数的概念", text(row(list, 5), R.id.text_name));
        // The current row is marked with the divider color as its background.
        assertEquals(ContextCompat.getColor(activity, R.color.vertical_divider),
                ((ColorDrawable) row(list, 5).getBackground()).getColor());

        synchronized (server.model) {
            // Changing period 102's status makes the refresh return one row fewer.
            server.model.period(102).Status = 2;
        }
        ((RecommendFragment) page(pager, 0)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // The refresh ends with the spinner stopped.
        assertFalse(((SwipeRefreshLayout) pager.getChildAt(0).findViewById(R.id.refreshLayout)).isRefreshing());

        // from the 详细 page, where the third page is live too
        Fragment oldThird = page(pager, 2);
        // No smooth scroll, so the page change applies at once.
        pager.setCurrentItem(1, false);
        waitFor(() -> true);
        View other = row(list, 2);
        assertEquals("第1课 记叙文阅读", text(other, R.id.text_name));
        // The click starts VideoActivity again, and handing that intent to the running activity
        // through newIntent reloads the page in place.
        other.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
        controller.newIntent(next);
        waitFor(() -> player(activity).currentDefinition != null
                && player(activity).currentDefinition.getDefinitionPath().contains("period_301/"));
        // id is a static field of VideoActivity, read after the reload.
        assertEquals(301, VideoActivity.id);
        waitFor(() -> playing(player(activity)));
        assertEquals("http://api.example/home/PeriodExplain?id=301",
                shadowOf((WebView) page(pager, 1).getView().findViewById(R.id.webView)).getLastLoadedUrl());
        List<Fragment> shown = activity.getSupportFragmentManager().getFragments();
        // The reload replaces the third page with a new fragment instance.
        assertTrue(shown.contains(page(pager, 2)));
        assertFalse(shown.contains(oldThird));
    }

    private static View commentsOf(VideoActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Selects the third tab first so its fragment has a view to return.
        pager.setCurrentItem(2);
        waitFor(() -> true);
        return page(pager, 2).getView();
    }

    @Test
    public void comments() throws Exception {
        signIn("student1", "123456");
        VideoActivity activity = open(101, 3).get();
        View page = commentsOf(activity);
        RecyclerView list = list(page);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("小刚", text(row(list, 0), R.id.text_name));
        assertEquals("讲得很清楚，例题很有用", text(row(list, 1), R.id.text_content));

        EditText box = page.findViewById(R.id.edit_content);
        View send = page.findViewById(R.id.btn_send);
        // Send is enabled only while the box holds text, and is disabled again when the box is
        // cleared.
        assertFalse(send.isEnabled());
        box.setText("函数图像讲得好");
        assertTrue(send.isEnabled());
        box.setText("");
        assertFalse(send.isEnabled());

        box.setText("函数图像讲得好");
        // The shown time must equal one of two timestamps taken around the send, in case the
        // second changes during it.
        String before = DateUtils.getYMDHMSWithGMT(DateUtils.currentDate());
        send.performClick();
        assertEquals("", box.getText().toString());
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        String after = DateUtils.getYMDHMSWithGMT(DateUtils.currentDate());
        View top = row(list, 0);
        assertEquals("张小明", text(top, R.id.text_name));
        assertEquals("函数图像讲得好", text(top, R.id.text_content));
        String time = text(top, R.id.text_time);
        assertTrue(time, time.equals(before) || time.equals(after));
        // The avatar counts as loaded once it is a bitmap.
        waitFor(() -> ((ImageView) top.findViewById(R.id.img_photo)).getDrawable() instanceof BitmapDrawable);
        Model.Feedback sent = server.model.feedback.get(server.model.feedback.size() - 1);
        // The stored feedback carries period id, student id, nickname and text.
        assertEquals("101 1001 小明 函数图像讲得好", sent.PeriodId + " " + sent.StudentId + " " + sent.NickName + " " + sent.Comment);

        synchronized (server.model) {
            // Removes the oldest comment so a refresh yields 2 rows with the new one on top.
            server.model.feedback.remove(0);
        }
        ((EvaluateFragment) page(activity.findViewById(R.id.viewPager), 2)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("函数图像讲得好", text(row(list, 0), R.id.text_content));
    }

    @Test
    public void commentRefused() throws Exception {
        signIn("student1", "123456");
        View page = commentsOf(open(102, 3).get());
        RecyclerView list = list(page);
        // Adding is refused with a message, so only the toast appears and the list keeps its
        // single row.
        server.model.fail("api/Feedback/Add", "评论已关闭");
        ((EditText) page.findViewById(R.id.edit_content)).setText("好");
        page.findViewById(R.id.btn_send).performClick();
        waitForToast("评论已关闭");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("回放很流畅", text(row(list, 0), R.id.text_content));
    }
}
