/*
 * Plays one course period and shows three tabs below the player: recommendations, a web page with
 * period details, and a third page that is a chat room for live periods (status 1) or evaluations
 * otherwise. Both a first launch (initVariable) and a relaunch (onNewIntent) read the period id
 * and status from the intent, rebuild the pages in initStatus, then fetch the period in loadVideo.
 * loadVideo checks the subscription and hands the filtered stream list to the player. While
 * playing, the progress listener reports the position to the server and stops unsubscribed
 * playback early. The period id is a static field shared by the listeners and requests.
 */
package com.alrenor.live.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alrenor.live.R;
import com.alrenor.live.base.BaseActivity;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.course.PeriodResponse;
import com.alrenor.live.ui.fragment.ChatRoomFragment;
import com.alrenor.live.ui.fragment.EvaluateFragment;
import com.alrenor.live.ui.fragment.RecommendFragment;
import com.alrenor.live.ui.fragment.WebFragment;
import com.alrenor.live.util.Toast;

import garvavik.im.IMUtils;

import alvirix.ijkplayer.Definition;
import alvirix.ijkplayer.XVideoPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * 视频播放页
 */
public class VideoActivity extends BaseActivity {
    /**
     * Static, so it is shared across instances. It is set from the "id" extra, with 0 when the
     * extra is missing.
     */
    public static int id;
    @BindView(R.id.videoPlayer)
    XVideoPlayer videoPlayer;
    @BindView(R.id.text_title)
    TextView textTitle;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Only index 2 changes: initStatus switches it between the question and evaluation titles, and
     * the adapter's getPageTitle reads it.
     */
    private String[] titles = {"推荐", "详细", "评价"};
    private ChatRoomFragment chatRoomFragment;
    private EvaluateFragment evaluateFragment;
    private List<Fragment> fragmentList;
    /**
     * %s takes the period id, so id 42 gives "...PeriodExplain?id=42".
     */
    private String urlDetail = "http://api.example/home/PeriodExplain?id=%s";
    private int status;//1直播
    private ChatPageChangeListener chatPageChangeListener = new ChatPageChangeListener();
    private VideoProgressListener videoProgressListener = new VideoProgressListener();
    /**
     * Set from the period response, where isFeedback gives the subscription flag. The progress
     * listener reads it.
     */
    private boolean isSubscribed;
    /**
     * 0 means no report yet, 1 a request in flight, 2 reported and 3 failed. It is reset to 0 for
     * each period.
     */
    private int recordState = 0;

    @Override
    protected int getContentView() {
        return R.layout.activity_video;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so that initStatus and getIntent read the new extras and not the
        // launch intent.
        setIntent(intent);
        id = getIntent().getIntExtra("id", 0);
        recordState = 0;
        initStatus();
        loadVideo();
    }

    private void initStatus() {
        status = getIntent().getIntExtra("status", 0);
        TabLayout.Tab tab = tabLayout.getTabAt(2);
        // Live mode joins the period's IM group. The chat page listener is removed before it is
        // added so it is never registered twice across relaunches.
        if (status == 1) {
            videoPlayer.setLiveMode(true);
            titles[2] = "提问";
            IMUtils.joinGroup(id);
            viewPager.removeOnPageChangeListener(chatPageChangeListener);
            viewPager.addOnPageChangeListener(chatPageChangeListener);
        } else {
            viewPager.removeOnPageChangeListener(chatPageChangeListener);
            videoPlayer.setLiveMode(false);
            titles[2] = "评价";
        }
        if (tab != null) tab.setText(titles[2]);
        // The same id bundle goes to both third-page candidates, so either one can be swapped in.
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        chatRoomFragment = new ChatRoomFragment();
        evaluateFragment = new EvaluateFragment();
        chatRoomFragment.setArguments(bundle);
        evaluateFragment.setArguments(bundle);
        // A size of 3 means the pages already exist from an earlier call. The third page is
        // swapped between chat and evaluation, the pager is told, and the detail page loads the
        // new period's URL.
        if (fragmentList.size() == 3) {
            fragmentList.remove(2);
            fragmentList.add(status == 1 ? chatRoomFragment : evaluateFragment);
            ((WebFragment) fragmentList.get(1)).loadUrl(String.format(urlDetail, id));
            viewPager.getAdapter().notifyDataSetChanged();
        } else {
            // On the first call it builds all three pages, and the detail page gets its URL
            // through arguments because it is not attached yet.
            fragmentList.add(new RecommendFragment());
            fragmentList.add(new WebFragment());
            Bundle detail = new Bundle();
            detail.putString("url", String.format(urlDetail, id));
            fragmentList.get(1).setArguments(detail);
            if (status == 1)
                fragmentList.add(chatRoomFragment);
            else
                fragmentList.add(evaluateFragment);
        }
        // The input box is shown only for live periods.
        chatRoomFragment.showInputBox(status == 1);
    }

    @Override
    protected void initVariable() {
        super.initVariable();
        id = getIntent().getIntExtra("id", 0);
        recordState = 0;
        // fragmentList must exist before initStatus, which reads its size to choose between
        // building and swapping pages.
        fragmentList = new ArrayList<>();
        videoPlayer.setOnProgressListener(videoProgressListener);
        initStatus();
        loadVideo();
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }

            // A page no longer in fragmentList, the third after a new intent, is replaced.
            @Override
            public int getItemPosition(Object object) {
                return fragmentList.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
            }
        });
        // Uses the tab strip, the TabLayout's first child, to draw a divider between tabs.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(activity, R.drawable.tab_divider));
    }

    /**
     * Fetches the period for the current id and student. Missing data gives a toast. An
     * unsubscribed live period shows a dialog and resets the player. Otherwise the filtered
     * definitions start at index 0. An unsubscribed recorded period still plays here and is cut
     * off by the progress listener.
     */
    private void loadVideo() {
        NetClient.createApi().getPeriodByID(id,
                UserAccount.load().getData().getStudentId()).enqueue(new NetCallBack<PeriodResponse>() {
            @Override
            public void onSucceed(PeriodResponse response) {
                if (response.getData() != null) {
                    isSubscribed = response.getData().isFeedback();
                    if (!isSubscribed && status == 1) {
                        new MaterialDialog.Builder(VideoActivity.this)
                                .content("该课程尚未订阅,请订阅后再试")
                                .positiveText("知道了")
                                .show();
                        videoPlayer.reset();
                    } else {
                        List<Definition> definitions = filterVideoUrl(response.getData().getVodPlayList());
                        if (definitions != null && definitions.size() > 0) {
                            videoPlayer.setVideoDefinitions(definitions, 0);
                        } else {
                            Toast.show("视频不存在");
                        }
                    }
                } else {
                    Toast.show("视频不存在");
                }
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoPlayer.stopPlayback();
    }

    /**
     * Reports only when the state is 0 or 3. Ticks while a request is in flight are ignored, a
     * failure lets the next tick retry, and after one success nothing more is sent for this
     * period. For example, ticks at 1000 and 2000 with the first still pending send one request.
     */
    private void playRecord(int id, int duration) {
        if (recordState == 0 || recordState == 3) {
            recordState = 1;
            NetClient.createApi().playRecord(id, duration, UserAccount.load().getData().getStudentId())
                    .enqueue(new NetCallBack<ResponseBody>() {
                        @Override
                        public void onSucceed(ResponseBody response) {
                            recordState = 2;
                        }

                        @Override
                        public void onFailure() {
                            recordState = 3;
                        }
                    });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        videoPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // The player gets the back press first, and the activity handles it only when the player
        // does not.
        if (!videoPlayer.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it keeps only URLs whose text from the last
     * dot on contains "m3u8" and labels the first three kept, in sorted order, with the three
     * quality names. Any further streams are dropped. For example, definitions 0, 2 and 1 sort to
     * 1, 2 and 0, so 1 gets the first label and 0 the last.
     */
    private List<Definition> filterVideoUrl(List<PeriodResponse.VodPlay> vodPlays) {
        if (vodPlays == null || vodPlays.size() == 0)
            return null;
        // Sorts the response list in place by definition, ascending, with definition 0 after all
        // others.
        Collections.sort(vodPlays, (o1, o2) -> Integer.compare(o1.getDefinition() == 0 ? Integer.MAX_VALUE : o1.getDefinition(),
                o2.getDefinition() == 0 ? Integer.MAX_VALUE : o2.getDefinition()));
        List<Definition> definitions = new ArrayList<>();
        for (PeriodResponse.VodPlay vodPlay : vodPlays) {
            if (vodPlay.getUrl().substring(vodPlay.getUrl().lastIndexOf(".")).contains("m3u8")) {
                if (definitions.size() == 0)
                    definitions.add(new Definition(vodPlay.getDefinition(), "标清", vodPlay.getUrl()));
                else if (definitions.size() == 1)
                    definitions.add(new Definition(vodPlay.getDefinition(), "高清", vodPlay.getUrl()));
                else if (definitions.size() == 2) {
                    definitions.add(new Definition(vodPlay.getDefinition(), "原画", vodPlay.getUrl()));
                }
            }
        }
        return definitions;
    }

    private class VideoProgressListener implements XVideoPlayer.OnProgressListener {

        @Override
        public void progress(long progress, long duration) {
            // Passes the static period id and the position cast to int on every tick; playRecord
            // decides whether to send.
            playRecord(id, (int) progress);
            // isSubscribed stays false until the period response arrives. Unsubscribed playback is
            // cut off once progress reaches 10000.
            if (!isSubscribed && progress >= 10000) {
                new MaterialDialog.Builder(VideoActivity.this)
                        .content("该课程尚未订阅,请订阅后再试")
                        .positiveText("知道了")
                        .show();
                videoPlayer.reset();
            }
        }
    }

    /**
     * 把页面滑动事件转给聊天室
     */
    private class ChatPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (chatRoomFragment != null) {
                chatRoomFragment.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
