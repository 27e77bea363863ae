/*
 * Hosts the main screen after login. It has a left navigation drawer that switches among six
 * fragment instances in one container, and a right drawer of four tag filters whose picks are
 * posted on RxBus code 103 as one shared BusFilter. initVariable does all the setup, and with no
 * stored UserAccount it sends the user to LoginActivity instead. The activity also subscribes to
 * RxBus events for avatar changes, message counts, a close request and the IM login state. Unread
 * counts from the server or the bus feed messageCount, which drives the drawer label and the
 * launcher badge, and two back presses within two seconds end the process.
 */
package com.alrenor.live.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.alrenor.live.R;
import com.alrenor.live.adapter.TagFilterAdapter;
import com.alrenor.live.base.APP;
import com.alrenor.live.base.BaseActivity;
import com.alrenor.live.http.NetApi;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.BaseResponse;
import com.alrenor.live.response.DataResponse;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.filter.BusFilter;
import com.alrenor.live.response.filter.FilterData;
import com.alrenor.live.response.message.MessageCount;
import com.alrenor.live.service.BadgeIntentService;
import com.alrenor.live.service.UpdateService;
import com.alrenor.live.ui.fragment.AboutFragment;
import com.alrenor.live.ui.fragment.CollectFragment;
import com.alrenor.live.ui.fragment.LiveFragment;
import com.alrenor.live.ui.fragment.MessageFragment;
import com.alrenor.live.ui.fragment.SyllabusFragment;
import com.alrenor.live.util.CacheManager;
import com.alrenor.live.util.Toast;
import com.alrenor.live.util.UtilGson;
import com.alrenor.live.widget.TagFlowLayout;
import com.alrenor.live.widget.UpdateDialog;

import garvavik.im.IMUtils;
import garvavik.im.LoginData;

import alvirix.behavior.FragmentsUtils;
import alvirix.rxbus.RxBus;
import alvirix.rxbus.Subscribe;
import alvirix.rxbus.ThreadMode;
import alvirix.util.PackageUtils;
import alvirix.util.XLog;
import alvirix.widget.CircleImageView;
import alvirix.widget.selector.SelectorButton;

import java.util.ArrayList;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, Toolbar.OnMenuItemClickListener, View.OnClickListener {

    @BindView(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @BindView(R.id.nav_view)
    NavigationView nav_view;
    ActionBarDrawerToggle toggle;
    @BindView(R.id.toolBar)
    Toolbar toolbar;
    @BindView(R.id.flow_Grade)
    TagFlowLayout flowGrade;
    @BindView(R.id.flow_Subject)
    TagFlowLayout flowSubject;
    @BindView(R.id.flow_Date)
    TagFlowLayout flowDate;
    @BindView(R.id.flow_Status)
    TagFlowLayout flowStatus;
    @BindView(R.id.btn_reset)
    SelectorButton btnReset;

    /**
     * These header views are looked up by hand in initVariable rather than bound with BindView,
     * because they live inside the NavigationView header.
     */
    TextView textName;
    CircleImageView imgPhoto;
    /**
     * Holds the fragment last passed to loadFragment. It stays null until the first call, and that
     * null is what makes the first call add the fragment rather than switch to it.
     */
    Fragment current;
    /**
     * Count label inside the message menu item's action view. messageCount writes to it, so it
     * must be looked up before any count can arrive.
     */
    private TextView textMsgCount;
    /**
     * Indices are fixed and used by onNavigationItemSelected: 0 live, 1 syllabus, 2 subscriptions
     * (a CollectFragment with type 1), 3 favourites (a CollectFragment without arguments), 4
     * messages, 5 about.
     */
    private List<Fragment> fragmentList;
    /**
     * A single instance that each tag listener changes in place and posts as it is on code 103.
     * Reset replaces it with a fresh all-zero filter.
     */
    private BusFilter filter = new BusFilter(0, 0, 0, 0);

    @Override
    protected int getContentView() {
        return R.layout.activity_main;
    }

    @Override
    protected void initVariable() {
        // Registration comes before anything else, including the missing-account path that
        // finishes at once; onDestroy unregisters.
        RxBus.get().register(this);
        imgPhoto = nav_view.getHeaderView(0).findViewById(R.id.imgPhoto);
        textName = nav_view.getHeaderView(0).findViewById(R.id.text_name);
        // Below KitKat the header block is centred vertically with no bottom margin. The casts
        // assume its parent is a FrameLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            LinearLayout lin_header = nav_view.getHeaderView(0).findViewById(R.id.lin_header);
            ((FrameLayout.LayoutParams) lin_header.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            ((FrameLayout.LayoutParams) lin_header.getLayoutParams()).bottomMargin = 0;
        }
        nav_view.getHeaderView(0).setOnClickListener(this);
        UserAccount userAccount = UserAccount.load();
        // Without a stored account nothing else is set up: the user goes to LoginActivity and this
        // activity finishes, leaving fragmentList and the drawer toggle null.
        if (userAccount == null) {
            Toast.show("获取登录信息失败,请重新登录");
            startActivity(LoginActivity.class);
            finish();
        } else {
            // Starts the IM login. Its result arrives later on the bus at imLoginState.
            IMUtils.login(userAccount.getData().getIdentifier(), userAccount.getData().getSig());
            Glide.with(APP.mContext)
                    .load(userAccount.getData().getPhoto())
                    .asBitmap()
                    .placeholder(R.drawable.icon_logo)
                    .into(imgPhoto);
            textName.setText(userAccount.getData().getName());
            nav_view.setNavigationItemSelectedListener(this);
            // The two string resources are the toggle's open and close content descriptions.
            // syncState then matches the toolbar icon to the drawer's current state.
            toggle = new ActionBarDrawerToggle(this, drawer_layout, toolbar,
                    android.R.string.ok, android.R.string.no
            );
            drawer_layout.addDrawerListener(toggle);
            toggle.syncState();
            // The first item of this menu is the one onNavigationItemSelected shows or hides, and
            // any item click opens the end drawer.
            toolbar.inflateMenu(R.menu.menu_filter);
            toolbar.setOnMenuItemClickListener(this);
            // Must be found before readMsgCount runs, because that call's success path writes to
            // this label through messageCount.
            textMsgCount = nav_view.getMenu().findItem(R.id.nav_message).getActionView().findViewById(R.id.msg_count);
            // 获取消息数量
            readMsgCount();
            fragmentList = new ArrayList<Fragment>();
            fragmentList.add(new LiveFragment());
            fragmentList.add(new SyllabusFragment());
            fragmentList.add(new CollectFragment());
            fragmentList.add(new CollectFragment());
            // 消息
            fragmentList.add(new MessageFragment());
            fragmentList.add(new AboutFragment());

            Bundle args = new Bundle();
            args.putInt("type", 1);
            // Only index 2 receives arguments; index 3 is the same class without them.
            fragmentList.get(2).setArguments(args);

            // 开始加载默认界面
            loadFragment(fragmentList.get(0));

            // Each flow is filled from a FilterData list. The selected position in a flow becomes
            // the matching BusFilter id, so position 0 is what reset restores.
            flowGrade.setAdapter(new TagFilterAdapter(FilterData.gradeData()));
            flowSubject.setAdapter(new TagFilterAdapter(FilterData.subjectData()));
            flowDate.setAdapter(new TagFilterAdapter(FilterData.dateData()));
            flowStatus.setAdapter(new TagFilterAdapter(FilterData.subscribeData()));
            btnReset.setOnClickListener(this);
            flowGrade.setOnSelectListener(selectPosSet -> {
                // Takes the first position the set yields, so it relies on the set holding at
                // least one. For example, picking the third grade tag sets gradeId to 2 and posts
                // the whole filter with the other three ids unchanged.
                filter.gradeId = (int) selectPosSet.toArray()[0];
                RxBus.get().send(103, filter);
            });
            flowSubject.setOnSelectListener(selectPosSet -> {
                filter.subjectId = (int) selectPosSet.toArray()[0];
                RxBus.get().send(103, filter);
            });
            flowDate.setOnSelectListener(selectPosSet -> {
                filter.dateId = (int) selectPosSet.toArray()[0];
                RxBus.get().send(103, filter);
            });
            flowStatus.setOnSelectListener(selectPosSet -> {
                filter.statusId = (int) selectPosSet.toArray()[0];
                RxBus.get().send(103, filter);
            });
            //检查更新
            checkUpdate();
        }
    }

    /**
     * 加载fragment
     *
     * @param fragment
     */
    public void loadFragment(Fragment fragment) {
        // The first fragment is added to view_content. Later ones are switched from current
        // through FragmentsUtils, and a request for the fragment already shown changes nothing but
        // the field.
        if (current == null) {
            FragmentsUtils.addFragmentToActivity(getSupportFragmentManager(), fragment, R.id.view_content);
        } else if (current != fragment) {
            FragmentsUtils.showFragmentToActivity(getSupportFragmentManager(), current, fragment, R.id.view_content);
        }
        current = fragment;
    }

    /**
     * Bus code 104 delivers a new avatar URL. It is loaded into the header image without the
     * placeholder used at startup.
     */
    @Subscribe(code = 104)
    public void avatarChange(String url) {
        Glide.with(this).load(url).asBitmap().into(imgPhoto);
    }

    /**
     * Bus code 106 carries a JSON string. Only its total is used, passed to the int overload on
     * the main thread because that overload touches views.
     */
    @Subscribe(code = 106, threadMode = ThreadMode.MAIN)
    public void messageCount(String msgcount) {
        MessageCount.Count count = UtilGson.getInstance().convertJsonStringToObject(msgcount, MessageCount.Count.class);
        messageCount(count.getTotal());
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId()) {
            // Every screen except the live list hides the toolbar's filter item and locks the end
            // drawer closed. The live case restores both, so the filters can only be reached over
            // the live list.
            case R.id.nav_about:
                //关于
                toolbar.setTitle("关于");
                loadFragment(fragmentList.get(5));
                toolbar.getMenu().getItem(0).setVisible(false);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                break;
            // Clearing the cache leaves the current screen as it is. The cache size is read once,
            // when the dialog is built.
            case R.id.nav_clearcache:
                new MaterialDialog.Builder(this)
                        .content("是否清理本地缓存(" + CacheManager.getCacheSize(this) + ")")
                        .positiveText("清理")
                        .negativeText("取消")
                        .onPositive((dialog, which) -> CacheManager.clearAllCache(this))
                        .show();
                break;
            case R.id.nav_favorite:
                //我的收藏
                toolbar.setTitle("我的收藏");
                loadFragment(fragmentList.get(3));
                toolbar.getMenu().getItem(0).setVisible(false);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                break;
            case R.id.nav_live:
                //直播列表
                toolbar.setTitle("直播课程");
                loadFragment(fragmentList.get(0));
                toolbar.getMenu().getItem(0).setVisible(true);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                break;
            case R.id.nav_message:
                //消息中心
                toolbar.setTitle("消息中心");
                loadFragment(fragmentList.get(4));
                toolbar.getMenu().getItem(0).setVisible(false);
                // The server is asked to mark messages read and the local count is zeroed at once,
                // without waiting for that call's result.
                readMsg();
                messageCount(0);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                break;
            case R.id.nav_subscriptions:
                //我的订阅
                toolbar.setTitle("我的订阅");
                loadFragment(fragmentList.get(2));
                toolbar.getMenu().getItem(0).setVisible(false);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                break;
            case R.id.nav_syllabus:
                //课程表
                toolbar.setTitle("课程表");
                loadFragment(fragmentList.get(1));
                toolbar.getMenu().getItem(0).setVisible(false);
                drawer_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                break;
            default:
                break;
        }

        // The start drawer closes for every item, including clear-cache and unknown ids, and
        // returning true marks the item as handled.
        drawer_layout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Asks the server for the newest release. When its version exceeds this package's version
     * code, it shows an UpdateDialog whose update action starts UpdateService with the returned
     * URL.
     */
    private void checkUpdate() {
        NetClient.createApi(NetApi.class)
                .checkUpdate("Vsersions.SchoolEx.Student.Android.PPlive")
                .enqueue(new NetCallBack<DataResponse>() {
                    @Override
                    public void onSucceed(DataResponse response) {
                        JSONObject data = null;
                        try {
                            // A missing key among the five, or a payload that isn't JSON, throws
                            // JSONException and ends in the catch with no dialog.
                            data = new JSONObject(response.getData());
                            String serverVersion = data.getString("versions");
                            String verName = data.getString("verName");
                            String url = data.getString("url");
                            String content = data.getString("content");
                            boolean forceUpdate = data.getBoolean("forcUpdate");
                            int localVersion = PackageUtils.getVersionCode(MainActivity.this);
                            XLog.e("app版本: " + localVersion + "  服务器版本: " + serverVersion);
                            // The int version code is compared as a float. For example, local 12
                            // and server "13" gives 12 < 13.0 and the dialog appears, while server
                            // "12" shows nothing.
                            if (localVersion < Float.valueOf(serverVersion)) {
                                UpdateDialog updateDialog = new UpdateDialog(MainActivity.this) {
                                    @Override
                                    public void onUpdate() {
                                        UpdateService.start(MainActivity.this, url);
                                    }
                                };
                                if (forceUpdate) {
                                    updateDialog.forceUpdate();
                                }
                                updateDialog.setBody("最新版本:".concat(verName), content);
                                updateDialog.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // A failed check does nothing and schedules no retry.
                    @Override
                    public void onFailure() {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Reset puts each flow back on position 0 and posts a new all-zero filter, so subscribers
        // on 103 get a filter that matches the tags now shown.
        if (view.getId() == R.id.btn_reset) {
            //重置
            flowDate.getAdapter().setSelectedList(new int[]{0});
            flowStatus.getAdapter().setSelectedList(new int[]{0});
            flowGrade.getAdapter().setSelectedList(new int[]{0});
            flowSubject.getAdapter().setSelectedList(new int[]{0});
            filter = new BusFilter(0, 0, 0, 0);
            RxBus.get().send(103, filter);
        } else {
            drawer_layout.closeDrawer(Gravity.START);
            //启动我的中心
            startActivity(UserCenterActivity.class);
        }
    }

    /**
     * Fetches the unread total for the stored account and shows it through messageCount. A missing
     * account or a failed call leaves the label as it was.
     */
    private void readMsgCount() {
        UserAccount userAccount = UserAccount.load();
        if (userAccount != null) {
            NetClient.createApi(NetApi.class)
                    .readMsgCount(userAccount.getData().getStudentId(), 4)
                    .enqueue(new NetCallBack<MessageCount>() {
                        @Override
                        public void onSucceed(MessageCount response) {
                            messageCount(response.getData().getTotal());
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
    }

    /**
     * 标记已读
     */
    public void readMsg() {
        // Both callbacks are empty, so the caller clears the label itself and nothing reacts to
        // this call's outcome.
        UserAccount userAccount = UserAccount.load();
        if (userAccount != null) {
            NetClient.createApi(NetApi.class)
                    .readMsg(userAccount.getData().getStudentId(), 4)
                    .enqueue(new NetCallBack<BaseResponse>() {
                        @Override
                        public void onSucceed(BaseResponse response) {

                        }

                        @Override
                        public void onFailure() {
                        }
                    });
        }
    }

    /**
     * 设置角标
     *
     * @param count
     */
    public void messageCount(int count) {
        // Zero or negative hides the drawer label and removes the launcher badge. On Xiaomi
        // devices every count, zero included, is also passed to BadgeIntentService as
        // "badgeCount", which removes its badge notification for zero.
        if ("Xiaomi".equals(Build.MANUFACTURER)) {  //小米系统角标服务
            Intent mIntent = new Intent(this, BadgeIntentService.class);
            mIntent.putExtra("badgeCount", count);
            startService(mIntent);
        }
        if (count > 0) {
            ShortcutBadger.applyCount(this, count);

            textMsgCount.setVisibility(View.VISIBLE);
            // Counts above 99 show as "99+" (150 becomes "99+", 42 stays "42"), while the launcher
            // badge above still gets the exact number.
            if (count > 99) {
                textMsgCount.setText("99+");
            } else {
                textMsgCount.setText(String.valueOf(count));
            }
        } else {
            textMsgCount.setVisibility(View.GONE);
            ShortcutBadger.removeCount(this);
        }
    }

    /**
     * Time of the back press that last showed the exit prompt. It starts at 0, so the first press
     * always prompts.
     */
    private long mExitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a held back key calls exit; repeats fall through to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exit(); // 按两次退出app
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void exit() {
        // Example: a press at t=10000 with mExitTime 0 gives 10000 > 2000, so the prompt shows and
        // mExitTime becomes 10000. A press at 11500 is 1500 later and ends the process, while one
        // at 12500 prompts again.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.show("再按一次退出点点直播");
            mExitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finish, System.exit ends the whole process rather than leaving it running.
            System.exit(0);
        }
    }

    /**
     * Bus code 102 logs out of IM before finishing.
     */
    @Subscribe(code = 102)
    public void closeActivity() {
        IMUtils.logout();
        finish();
    }

    /**
     * The IM login result is only logged; a failure changes nothing on screen.
     */
    @Subscribe(code = IMUtils.LOGIN_STATE)
    public void imLoginState(LoginData loginData) {
        if (loginData.loginSucceed) {
            XLog.e("IM登录成功");
        } else {
            XLog.e("IM登录失败  " +loginData.code);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unRegister(this);
    }

    /**
     * The toolbar only has menu_filter, so any item click opens the end filter drawer.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        drawer_layout.openDrawer(Gravity.END);
        return true;
    }
}
