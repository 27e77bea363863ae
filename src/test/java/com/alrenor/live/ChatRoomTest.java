/*
 * Robolectric tests of the live room's chat page, run against the IM SDK, which here lives in this
 * JVM. They cover signing in to and out of IM, history loading with time lines, pull-to-refresh,
 * sending text with emoji, retrying after a mute, recording and playing voice, and sending
 * pictures and recorded video, plus three widget checks. Each chat test enters IM as the signed-in
 * student and as a teacher who owns the group, then opens the room's page. Messages the teacher's
 * conversation sends arrive in the student's list. The group's stored history is read by
 * reflection, and leaveIm empties the SDK's static state after each test.
 */
package com.alrenor.live;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.ui.activity.MainActivity;
import com.alrenor.live.ui.activity.VideoActivity;
import com.alrenor.live.ui.activity.VideoRecordActivity;
import com.alrenor.live.ui.fragment.ChatRoomFragment;
import com.alrenor.live.widget.RecordButton;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.rtmp.TXLivePlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import alvirix.album.AlbumActivity;
import alvirix.rxbus.RxBus;
import alvirix.rxbus.Subscribe;
import alvirix.tools.ViewTools;
import garvavik.im.IMUtils;
import garvavik.im.LoginData;
import garvavik.im.item.TextMessageItem;
import garvavik.im.model.TextMessage;
import garvavik.im.model.VoiceMessage;
import garvavik.im.utils.AudioPlayer;
import garvavik.im.utils.AudioRecorder;
import garvavik.im.utils.FileTools;
import garvavik.im.utils.MediaUtil;
import garvavik.im.view.IMVideoActivity;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

public class ChatRoomTest extends AppTest {
    /**
     * TEACHER is used as the teacher's IM identifier exactly as written.
     */
    private static final String GROUP = "group_103", TEACHER = "-E8-80-81-E5-B8-88_9001";
    private LoginData imLogin;
    private TIMManager teacher;
    private TIMConversation teacherChat;
    private VideoActivity activity;
    private ChatRoomFragment room;
    private RecyclerView list;

    @Subscribe(code = IMUtils.LOGIN_STATE)
    public void onImLogin(LoginData data) {
        imLogin = data;
    }

    /** The IM service lives in this JVM: leave it empty for the next test. */
    @After
    public void leaveIm() {
        // Stopping the shared player first keeps a voice test's playback from carrying over into
        // the next test.
        MediaUtil.getInstance().stop();
        TIMManager.getInstance().logout(null);
        // GROUPS and listeners live in static or singleton state, so without clearing them groups
        // and room listeners would leak into the next test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(TIMManager.class, "GROUPS").clear();
        ReflectionHelpers.<List<?>>getField(TIMManager.getInstance(), "listeners").clear();
    }

    /** student1 signs in (app and IM) and the teacher owns group_103. */
    private void enter() throws Exception {
        UserAccount account = signIn("student1", "123456");
        // IM login uses the identifier and signature that the app's login returned.
        IMUtils.login(account.getData().getIdentifier(), account.getData().getSig());
        // A second TIMManager acts as a separate user in the same JVM.
        teacher = new TIMManager();
        teacher.login(TEACHER, "sig", null);
        new TIMGroupManager(teacher).createGroup(GROUP, null);
        teacherChat = teacher.getConversation(TIMConversationType.Group, GROUP);
    }

    /** Live period 103 on its third page. */
    private void open() {
        // Opens period 103 with status 1. The room is the pager's third page, at index 2, and is
        // selected without animation.
        Intent intent = new Intent(getApplication(), VideoActivity.class).putExtra("id", 103).putExtra("status", 1);
        activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        waitFor(() -> true);
        // get throws when no ChatRoomFragment is attached, which fails the test early.
        room = (ChatRoomFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatRoomFragment).findFirst().get();
        list = room.getView().findViewById(R.id.recyclerView);
    }

    private void teacherSays(String text) {
        // The message is built with the app's own TextMessage model, so it holds the same element
        // the app would send.
        teacherChat.sendMessage(new TextMessage(text).getMessage(), null);
    }

    private static List<TIMMessage> history() {
        // Reads the group's stored message list by reflection. New messages are appended, so
        // last() is the newest one.
        return ReflectionHelpers.getField(ReflectionHelpers.<Map<String, Object>>getStaticField(
                TIMManager.class, "GROUPS").get(GROUP), "history");
    }

    private static TIMMessage last() {
        return history().get(history().size() - 1);
    }

    private int count() {
        return list.getAdapter().getItemCount();
    }

    private View row(int position) {
        // Scrolling first gets the row laid out. Position 0 is the newest message, as the tests
        // rely on.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        View found = view.findViewById(id);
        // Some bubble ids are containers; in that case their first child is taken as the text
        // view.
        return ((TextView) (found instanceof TextView ? found : ((ViewGroup) found).getChildAt(0))).getText().toString();
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == VISIBLE;
    }

    /** The newest row, once its send finished. */
    private View sent() {
        // The status icon shows while a send is pending or after it failed, so waiting for it to
        // hide means the send succeeded.
        waitFor(() -> !shown(row(0), R.id.img_status));
        return row(0);
    }

    private void click(int... ids) {
        for (int id : ids) activity.findViewById(id).performClick();
    }

    private static void grant(String permission) {
        shadowOf(getApplication()).grantPermissions(permission);
    }

    private static File png(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x is fixed at 10 and only y varies, which is the direction the record button and the
        // refresh header react to.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void imSignInAndOut() throws Exception {
        UserAccount account = signIn("student1", "123456");
        RxBus.get().register(this);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> imLogin != null);
        assertTrue(imLogin.loginSucceed);
        assertEquals(account.getData().getIdentifier(), TIMManager.getInstance().getLoginUser());
        // Bus code 102 makes the main screen finish and logs the user out of IM.
        RxBus.get().send(102);
        assertTrue(main.isFinishing());
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void openRoom() throws Exception {
        enter();
        for (int i = 1; i <= 25; i++) teacherSays("问题" + i);
        // 问题16 comes 301 s after 问题15, and student1 joins long after 问题25
        long start = System.currentTimeMillis() / 1000 - 1000;
        // Entries 0 to 14 get time start and entries 15 to 24 get start + 301, so exactly one 301
        // s gap lies between 问题15 and 问题16.
        for (int i = 0; i < 25; i++) ReflectionHelpers.setField(history().get(i), "time", start + (i < 15 ? 0 : 301));
        open();
        assertEquals("提问", ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(2).getText().toString());
        // The first page holds 20 rows: the join notice plus the 19 newest questions, from 问题25
        // down to 问题7.
        waitFor(() -> count() == 20);
        assertEquals("张小明 加入了群聊", text(row(0), R.id.systemMessage));
        View newest = row(1);
        assertEquals("问题25", text(newest, R.id.rl_left));
        assertEquals("老师", text(newest, R.id.sender));
        assertFalse(shown(newest, R.id.systemMessage));
        // Row 10 is 问题16, the first message after the gap, and shows the time line; row 11, 问题15,
        // does not.
        assertTrue(shown(row(10), R.id.systemMessage));
        assertFalse(shown(row(11), R.id.systemMessage));
        assertEquals("问题7", text(row(19), R.id.rl_left));
        // The oldest loaded row, 问题7, also shows its time line.
        assertTrue(shown(row(19), R.id.systemMessage));

        // Scrolls to the oldest loaded row so that a downward pull reaches the refresh header.
        list.scrollBy(0, -100000);
        waitFor(() -> !list.canScrollVertically(-1));
        PtrFrameLayout refresh = (PtrFrameLayout) list.getParent();
        touch(refresh, MotionEvent.ACTION_DOWN, 10);
        touch(refresh, MotionEvent.ACTION_MOVE, 60);
        // A 390 px drag downward, released at the bottom, starts the refresh.
        touch(refresh, MotionEvent.ACTION_MOVE, 400);
        touch(refresh, MotionEvent.ACTION_UP, 400);
        // The header scrolls a step a frame, each step posted for now: let the clock run between them.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        // The refresh loads the six remaining questions, 问题1 to 问题6, for 26 rows. The loop also
        // waits until the header has finished refreshing.
        while (!main.isIdle() || count() != 26 || refresh.isRefreshing()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (!main.isIdle()) main.runOneTask();
            // Under Robolectric, SystemClock.sleep moves the looper clock 16 ms, about one frame,
            // so the next delayed header step comes due.
            SystemClock.sleep(16);
            Thread.sleep(1);
        }
        assertEquals("问题1", text(row(25), R.id.rl_left));

        teacherSays("新问题");
        // A live message goes to the top, making 27 rows.
        waitFor(() -> count() == 27);
        assertEquals("新问题", text(row(0), R.id.rl_left));

        // the room's page leaves the pager and stops listening
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        waitFor(() -> room.getView() == null);
        // After its view is destroyed, the room's listener is removed from the student's manager.
        assertTrue(ReflectionHelpers.<List<?>>getField(TIMManager.getInstance(), "listeners").isEmpty());
    }

    @Test
    public void sendTextAndEmoji() throws Exception {
        enter();
        open();
        EditText et = activity.findViewById(R.id.et);
        View send = activity.findViewById(R.id.textv_send);
        // The send button shows only while the input holds text.
        assertEquals(GONE, send.getVisibility());
        et.setText("你好");
        assertEquals(VISIBLE, send.getVisibility());

        click(R.id.imgv_expression);
        // Moves the looper clock 200 ms on so the panel's delayed opening runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        RecyclerView emoji = activity.findViewById(R.id.rv_emoji);
        assertTrue(emoji.isShown());
        assertEquals(42, emoji.getAdapter().getItemCount());
        waitFor(() -> emoji.findViewHolderForAdapterPosition(1) != null);
        TextView grin = (TextView) emoji.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("\uD83D\uDE01", grin.getText().toString());
        // The cursor goes after the first character, so the emoji lands between the two
        // characters.
        et.setSelection(1);
        grin.performClick();
        assertEquals("你\uD83D\uDE01好", et.getText().toString());

        send.performClick();
        // The row is added at once, before the send finishes; the room already held the join
        // notice.
        assertEquals(2, count());
        assertEquals("", et.getText().toString());
        assertEquals("你\uD83D\uDE01好", text(sent(), R.id.rl_right));

        String me = TIMManager.getInstance().getLoginUser();
        // Muting the student for 60 seconds makes the next send fail with the mute toast.
        new TIMGroupManager(teacher).setSilence(GROUP, me, 60, null);
        et.setText("还在吗");
        send.performClick();
        waitForToast("因被禁言,而不能发送消息");
        View failed = row(0).findViewById(R.id.img_status);
        assertEquals(VISIBLE, failed.getVisibility());
        new TIMGroupManager(teacher).setSilence(GROUP, me, 0, null);
        // After the unmute, a tap on the failed status resends the message in its own row, so the
        // count rises only to 3.
        failed.performClick();
        assertEquals("还在吗", text(sent(), R.id.rl_right));
        assertEquals(3, count());
        assertEquals("还在吗", new TextMessage(last()).getText());
    }

    @Test
    public void voice() throws Exception {
        // The media player shadow reports 2300 ms for every file it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2300, 0));
        enter();
        open();
        click(R.id.imgv_voice);
        // Without the recording permission, voice mode is refused with a toast.
        waitForToast("未被授予录音权限");
        grant(Manifest.permission.RECORD_AUDIO);
        click(R.id.imgv_voice);
        TextView hold = activity.findViewById(R.id.textv_audio_recorder);
        assertEquals(VISIBLE, hold.getVisibility());

        touch(hold, MotionEvent.ACTION_DOWN, 10);
        assertEquals("松开 结束", hold.getText().toString());
        String cancelled = speak();
        // Sliding 300 px above the button and releasing there cancels the recording.
        touch(hold, MotionEvent.ACTION_MOVE, -300);
        touch(hold, MotionEvent.ACTION_UP, -300);
        // On cancel the segment file is removed and nothing is sent; the count stays at the join
        // notice.
        assertFalse(new File(cancelled + ".1").exists());
        waitFor(() -> true);
        assertEquals(1, count());

        touch(hold, MotionEvent.ACTION_DOWN, 10);
        String path = speak();
        touch(hold, MotionEvent.ACTION_UP, 10);
        assertEquals("按住 说话", hold.getText().toString());
        View mine = sent();
        // The label ends with the duration in whole seconds, here 2.
        assertEquals("\uD83D\uDD0A 2\"", text(mine, R.id.rl_right));
        mine.findViewById(R.id.rl_right).performClick();
        // A tap on one's own voice bubble plays the local recording path.
        assertTrue(playing(path));

        // at the 60 s cap the recording is sent once; the timer and the release send nothing more
        touch(hold, MotionEvent.ACTION_DOWN, 10);
        String capped = speak();
        // Back-dating the recorder's start by 60 s lets its timer reach the cap without a real
        // wait.
        ReflectionHelpers.setField(recorder(), "StartTime", System.currentTimeMillis() - 60000);
        waitFor(() -> count() == 3);
        touch(hold, MotionEvent.ACTION_MOVE, 10);
        touch(hold, MotionEvent.ACTION_UP, 10);
        // The pause gives a late timer tick time to send a second message, which the count then
        // rules out.
        Thread.sleep(300);
        waitFor(() -> true);
        assertEquals(3, count());
        assertEquals(capped, ((TIMSoundElem) last().getElement(0)).getPath());

        // png only supplies a file with content to serve as the sound file.
        TIMMessage remote = new VoiceMessage(3, png(new File(activity.getCacheDir(), "r.amr")).getPath()).getMessage();
        teacherChat.sendMessage(remote, null);
        waitFor(() -> count() == 4);
        row(0).findViewById(R.id.rl_left).performClick();
        // A received voice message is found by its uuid-named cache path, so the tap downloads it
        // there and then plays it.
        String cache = FileTools.getCacheFilePath(activity, ((TIMSoundElem) remote.getElement(0)).getUuid());
        waitFor(() -> playing(cache));
        assertTrue(new File(cache).isFile());
    }

    /** Stands for the microphone: the recorder's first segment gets content. */
    private String speak() throws Exception {
        // Writes the recorder's first segment at the path plus .1; the recording's base path is
        // returned.
        png(new File(recorder().getPath() + ".1"));
        return recorder().getPath();
    }

    private AudioRecorder recorder() {
        // Reaches the recorder through the room's input box, using private field names.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(room, "suspendedInputBox"), "audioRecorder");
    }

    private static boolean playing(String path) {
        AudioPlayer player = ReflectionHelpers.getField(MediaUtil.getInstance(), "player");
        // MediaUtil's remembered path and the player's own state must both say playing.
        return MediaUtil.getInstance().isPlaying(path) && player.isPlaying();
    }

    /** Lays the view out at its wrapped height in the given width. */
    private static void lay(View view, int width) {
        // An exact width and an unbounded height measure the row at its content height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
    }

    @Test
    public void textRowTakesEitherSide() {
        TextMessageItem item = new TextMessageItem(getApplication());
        item.setText(true, "左");
        // the same row reused for one's own message
        item.setText(false, "右");
        lay(item, 1000);
        View avatar = ReflectionHelpers.getField(item, "img_avatar"), name = ReflectionHelpers.getField(item, "textName");
        // For one's own message the avatar sits on the right with a 10 dp margin and is 45 dp
        // wide, and the name lies to its left.
        assertEquals(1000 - item.dipToPixel(10), avatar.getRight());
        assertEquals(item.dipToPixel(45), avatar.getWidth());
        assertTrue(name.getRight() <= avatar.getLeft());
        // the status icon sits beside the bubble, not over it
        assertEquals(item.textv_message.getLeft(), item.imgv_send_status.getRight());
        item.setText(true, "左");
        lay(item, 1000);
        // Switching back to the other side puts the avatar at the left margin and the name after
        // it.
        assertEquals(item.dipToPixel(10), avatar.getLeft());
        assertTrue(name.getLeft() >= avatar.getRight());
    }

    @Test
    public void focusEffectCoversANestedView() {
        FrameLayout root = new FrameLayout(getApplication());
        LinearLayout outer = new LinearLayout(getApplication()), inner = new LinearLayout(getApplication());
        root.setPadding(8, 8, 0, 0);
        outer.setPadding(20, 30, 0, 0);
        View pressed = new View(getApplication());
        pressed.setClickable(true);
        inner.addView(pressed, 50, 40);
        outer.addView(inner);
        root.addView(outer);
        ViewTools.setFocusedEffect(pressed, 4f);
        lay(root, 400);
        // The press makes setFocusedEffect add its overlay as root's second child; the next layout
        // positions the overlay.
        touch(pressed, MotionEvent.ACTION_DOWN, 10);
        lay(root, 400);
        View effect = root.getChildAt(1);
        // The overlay must sit over pressed: root padding 8 plus outer padding 20 gives x 28, and
        // 8 plus 30 gives y 38.
        assertEquals(28, (int) effect.getX());
        assertEquals(38, (int) effect.getY());
    }

    @Test
    public void voiceDownloadEndsWithRelease() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2300, 0));
        AudioPlayer player = new AudioPlayer(getApplication());
        // An array, so the anonymous listener can count into it.
        int[] calls = {0};
        player.init("http://img.edu-live.example/voice/1.png", new AudioPlayer.OnAudioPlayerListener() {
            @Override
            public void onInit(AudioPlayer audioPlayer) {
                calls[0]++;
            }

            @Override
            public void onPlaying(AudioPlayer audioPlayer) {
            }

            @Override
            public void onStop(AudioPlayer audioPlayer) {
                calls[0]++;
            }
        });
        // Released before the remote file could load. The wait then gives any late callback time
        // to arrive, and the assertion checks that none did.
        player.release();
        Thread.sleep(1000);
        waitFor(() -> true);
        // nothing reports back once released
        assertEquals(0, calls[0]);
    }

    @Test
    public void pictures() throws Exception {
        // Two images are put in the media store for the album grid, and storage reading is granted
        // so the album may list them.
        picture("a.png");
        picture("b.png");
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        enter();
        open();
        click(R.id.imgv_more, R.id.text_album);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        GridView grid = album.findViewById(R.id.album_grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        // Two pictures are chosen out of at most 9.
        assertEquals("完成(2/9)", text(album.getWindow().getDecorView(), R.id.album_done));
        album.findViewById(R.id.album_done).performClick();
        // The album's result is handed back to the room by hand, because Robolectric does not
        // route results between activities.
        shadowOf(activity).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Two picture rows plus the join notice.
        waitFor(() -> count() == 3);
        sent();

        click(R.id.imgv_more, R.id.text_camera);
        Intent shot = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // The capture intent names where the camera must write, and the test writes a PNG there
        // the way a camera would.
        try (OutputStream out = activity.getContentResolver().openOutputStream(
                shot.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(shot, Activity.RESULT_OK, null);
        waitFor(() -> count() == 4);
        // The last three history entries, the two album pictures and the photo, are all image
        // messages.
        for (int i = 1; i <= 3; i++)
            assertEquals(TIMElemType.Image, history().get(history().size() - i).getElement(0).getType());

        sent().findViewById(R.id.rl_right).performClick();
        // A tap on one's own picture opens AlbumActivity as a viewer of a local file.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), preview.getComponent().getClassName());
        assertTrue(new File(preview.getStringExtra("url")).isFile());
    }

    /** A picture in the device's media store, where the album finds it. */
    private static void picture(String name) throws Exception {
        ContentResolver resolver = getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // The media store assigns the DATA path for the new row, and the picture file is then
        // written at that path.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            png(new File(cursor.getString(0)));
        }
    }

    @Test
    public void recordedVideo() throws Exception {
        enter();
        open();
        click(R.id.imgv_more, R.id.text_video);
        // Without the camera permission no recorder is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        grant(Manifest.permission.CAMERA);
        click(R.id.imgv_more, R.id.text_video);
        Intent record = shadowOf(activity).getNextStartedActivity();
        VideoRecordActivity recorder = Robolectric.buildActivity(VideoRecordActivity.class, record).setup().get();
        View button = recorder.findViewById(R.id.btn_record);
        View preview = recorder.findViewById(R.id.view_preview);
        TXCloudVideoView camera = recorder.findViewById(R.id.video_view);
        touch(button, MotionEvent.ACTION_DOWN, 10);
        waitForToast("录制时间太短");
        touch(button, MotionEvent.ACTION_UP, 10);
        // A recording that is too short shows no preview.
        assertEquals(GONE, preview.getVisibility());

        record(button);
        waitFor(() -> preview.getVisibility() == VISIBLE);
        // While the preview plays, the camera view shows no frame; after cancel it shows a frame
        // again.
        assertEquals("", camera.getFrame().toString());
        // Moves the clock past the player's nominal length plus 100 ms, after which the preview
        // must still be playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TXLivePlayer.NOMINAL_DURATION_MS + 100));
        assertTrue(ReflectionHelpers.<TXLivePlayer>getField(recorder, "mLivePlayer").isPlaying());
        recorder.findViewById(R.id.btn_cancel).performClick();
        assertEquals(GONE, preview.getVisibility());
        assertFalse(camera.getFrame().toString().isEmpty());

        record(button);
        waitFor(() -> preview.getVisibility() == VISIBLE);
        recorder.findViewById(R.id.btn_send).performClick();
        assertTrue(recorder.isFinishing());
        Intent result = shadowOf(recorder).getResultIntent();
        // The duration reported is at least the 3100 ms the button was held.
        assertTrue(result.getLongExtra("duration", 0) >= 3100);
        assertTrue(new File(result.getStringExtra("videoPath")).isFile());
        assertTrue(new File(result.getStringExtra("coverPath")).isFile());
        shadowOf(activity).receiveResult(record, shadowOf(recorder).getResultCode(), result);
        waitFor(() -> count() == 2);
        assertEquals(TIMElemType.Video, last().getElement(0).getType());

        View bubble = sent().findViewById(R.id.rl_right);
        // The bubble gets its click listener only later, so the test waits for it before tapping.
        waitFor(bubble::hasOnClickListeners);
        bubble.performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        IMVideoActivity player = Robolectric.buildActivity(IMVideoActivity.class, play).setup().get();
        // The first child of content is the activity's FrameLayout, and its first child is the
        // VideoView.
        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(play.getStringExtra("path"), shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
    }

    /**
     * Holds the record button for 3.1 s of the real clock, which the activity's 3 s rule reads; the
     * button's own 10 s progress animation would run to its end in any idle of the looper.
     */
    private static void record(View button) throws InterruptedException {
        // Calls the listener directly instead of sending touches, so the length of the hold comes
        // from Thread.sleep.
        RecordButton.RecordListener hold = ReflectionHelpers.getField(button, "mRecordListener");
        hold.onStart();
        Thread.sleep(3100);
        hold.onStop();
    }
}
