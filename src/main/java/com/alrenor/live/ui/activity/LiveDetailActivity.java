/*
 * Shows one live course passed in through the intent: its header fields, snapshot image, collect
 * star and subscribe button, plus three swipeable tabs for the lesson list, a course web page and
 * a teacher web page. initVariable writes into the bound views and caches the logged-in account
 * and the course object, and both click handlers later read these. collect and subscribe each send
 * a toggle request. Only on success do they flip the matching flag on that shared course object,
 * redraw their control and broadcast the changed object under event code 101.
 */
package com.alrenor.live.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.alrenor.live.R;
import com.alrenor.live.base.BaseActivity;
import com.alrenor.live.http.NetCallBack;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.response.course.LiveCoursesResponse;
import com.alrenor.live.ui.fragment.CourseListFragment;
import com.alrenor.live.ui.fragment.WebFragment;
import com.alrenor.live.util.DateUtils;

import alvirix.rxbus.RxBus;
import alvirix.widget.selector.SelectorButton;

import okhttp3.ResponseBody;

public class LiveDetailActivity extends BaseActivity {

    /**
     * Page address templates whose %s is filled by String.format with the teacher id or the course
     * id, so an id of 42 gives an address ending in id=42.
     */
    private static final String url_teacher = "http://service.example/Home/TeacherExplain?id=%s";
    private static final String url_course = "http://service.example/Home/CourseExplain?id=%s";

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;

    @BindView(R.id.viewPager)
    ViewPager viewPager;

    @BindView(R.id.img_snapshoot)
    ImageView imgSnapshoot;

    @BindView(R.id.text_title)
    TextView textTitle;

    @BindView(R.id.text_name)
    TextView textName;

    @BindView(R.id.text_teacher)
    TextView textTeacher;

    @BindView(R.id.text_period)
    TextView textPeriod;

    @BindView(R.id.text_start)
    TextView textStart;

    @BindView(R.id.text_end)
    TextView textEnd;

    @BindView(R.id.btn_subscribe)
    SelectorButton btnSubscribe;

    @BindView(R.id.btn_collect)
    ImageButton btnCollect;

    /**
     * The pager pages are created once and held here, and the adapter hands back these same
     * instances instead of building new ones.
     */
    private Fragment courseListFragment;

    private WebFragment courseInfoFragment;

    private WebFragment teacherInfoFragment;

    /**
     * Logged-in account loaded during setup; its student id is sent with every collect and
     * subscribe request.
     */
    private UserAccount.Data userAccount;

    /**
     * Course received as a Parcelable extra under the key "data". The click handlers change its
     * flags in place after a successful request and then broadcast it.
     */
    private LiveCoursesResponse.Data data;

    @Override
    protected int getContentView() {
        return R.layout.activity_live_detail;
    }

    @Override
    protected void initVariable() {
        userAccount = UserAccount.load().getData();

        //实体对象传递
        data = getIntent().getParcelableExtra("data");

        textTitle.setText(data.getName());
        textName.setText(data.getName());
        textTeacher.setText("主讲老师:".concat(data.getTeacherName()));
        textPeriod.setText("课程节数:".concat(String.valueOf(data.getPeriodCount())));
        textStart.setText("开课时间:".concat(DateUtils.getYMDWithGMT(data.getStartDate())));
        textEnd.setText("结束时间:".concat(DateUtils.getYMDWithGMT(data.getEndDateTime())));
        Glide.with(activity)
                .load(data.getSnapshoot())
                .asBitmap()
                .into(imgSnapshoot);

        // The initial star and subscribe states come from the course flags. The success callbacks
        // repeat the same choices, so the first draw and later redraws match.
        btnCollect.setImageResource(data.isStudentCollect()?R.drawable.ic_star_on:R.drawable.ic_star_off);
        btnSubscribe.setS_solid_color(data.isFeedback()
                ?ContextCompat.getColor(activity,R.color.colorEnable)
                :ContextCompat.getColor(activity,R.color.colorPrimary));
        btnSubscribe.setText(data.isFeedback()?"取消订阅":"一键订阅");

        // Tabs are added by hand here, and the adapter also supplies titles through getPageTitle
        // in the same order, so the two label lists must stay in step.
        tabLayout.addTab(tabLayout.newTab().setText("课程目录"));
        tabLayout.addTab(tabLayout.newTab().setText("课程介绍"));
        tabLayout.addTab(tabLayout.newTab().setText("老师介绍"));

        courseListFragment = new CourseListFragment();
        courseInfoFragment = new WebFragment();
        teacherInfoFragment = new WebFragment();

        // The lesson list fragment gets the numeric course id, while the two web fragments get
        // full addresses built from the templates.
        Bundle listBundle = new Bundle();
        listBundle.putInt("id",data.getId());
        courseListFragment.setArguments(listBundle);

        Bundle courseInfoBundle = new Bundle();
        courseInfoBundle.putString("url",String.format(url_course,data.getId()));
        courseInfoFragment.setArguments(courseInfoBundle);

        Bundle teacherInfoBundle = new Bundle();
        teacherInfoBundle.putString("url",String.format(url_teacher,data.getTeacherId()));
        teacherInfoFragment.setArguments(teacherInfoBundle);

        tabLayout.setupWithViewPager(viewPager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0 to 2 map to the three held fragments. Any other position returns
                // null, which getCount of 3 keeps the pager from asking for.
                switch (position){
                    case 0:return courseListFragment;
                    case 1:return courseInfoFragment;
                    case 2:return teacherInfoFragment;
                }
                return null;
            }

            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                switch (position){
                    case 0:return "课程目录";
                    case 1:return "课程介绍";
                    case 2:return "老师介绍";
                }
                return null;
            }
        });
    }

    @OnClick(R.id.btn_collect)
    public void collect(){
        // The request type encodes the action from the current state: 0 when the course is already
        // collected, 1 when it is not.
        int type = data.isStudentCollect()?0:1;
        NetClient.createApi().studentCollect(data.getId(),userAccount.getStudentId(),type)
                .enqueue(new NetCallBack<ResponseBody>() {
                    @Override
                    public void onSucceed(ResponseBody responseBody) {
                        // Only a successful reply flips the local flag, so the star follows the
                        // server. A failure leaves the flag and icon as they were.
                        data.setStudentCollect(!data.isStudentCollect());

                        btnCollect.setImageResource(data.isStudentCollect()?R.drawable.ic_star_on:R.drawable.ic_star_off);
                        // Listeners on the bus for event 101 receive the updated course object
                        // with its new collect flag.
                        RxBus.get().send(101,data);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }


    @OnClick(R.id.btn_subscribe)
    public void subscribe(){
        // The subscribe type is -1 to cancel an existing subscription and 0 to add one, chosen
        // from the current feedback flag.
        int type = data.isFeedback()?-1:0;
        NetClient.createApi().addSubscribe(data.getId(),userAccount.getStudentId(),type)
                .enqueue(new NetCallBack<ResponseBody>() {
                    @Override
                    public void onSucceed(ResponseBody responseBody) {
                        // As with collecting, the flag, button colour and label change only after
                        // the server accepts the request.
                        data.setFeedback(!data.isFeedback());

                        btnSubscribe.setS_solid_color(data.isFeedback()
                                ?ContextCompat.getColor(activity,R.color.colorEnable)
                                :ContextCompat.getColor(activity,R.color.colorPrimary));
                        btnSubscribe.setText(data.isFeedback()?"取消订阅":"一键订阅");
                        RxBus.get().send(101,data);
                    }

                    @Override
                    public void onFailure() {

                    }
                });
    }
}
