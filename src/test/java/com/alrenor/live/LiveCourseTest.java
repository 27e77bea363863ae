/*
 * Robolectric tests that drive the live-course screens against a stub server: the main list with
 * its ad pager and filter drawer, the course detail page with its tabs, and collecting and
 * subscribing. Tests share `server.model` with the server. Holding its lock keeps answers back,
 * and changing it between pulls shows whether the views reload. Most tests sign in, start an
 * activity and wait for its data to arrive. They then act on views and check both the screen and
 * the model. Started activities are read from Robolectric's queue one at a time, so each check
 * consumes the start it expects.
 */
package com.alrenor.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrenor.live.adapter.LiveCourseAdapter;
import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.AdResponse;
import com.alrenor.live.response.course.LiveCoursesResponse;
import com.alrenor.live.ui.activity.LiveDetailActivity;
import com.alrenor.live.ui.activity.MainActivity;
import com.alrenor.live.ui.activity.VideoActivity;
import com.alrenor.live.ui.fragment.CourseListFragment;
import com.alrenor.live.ui.fragment.LiveFragment;
import com.alrenor.live.ui.fragment.WebFragment;
import com.alrenor.live.widget.TagFlowLayout;

import alvirix.widget.AdViewPager;
import alvirix.widget.selector.SelectorButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import stub.server.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveCourseTest extends AppTest {
    /**
     * `setup()` runs the activity through create, start, resume and visible, so its views and
     * first requests exist once this returns; callers pass null when no intent is needed.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Fetches the course as student 1001 on the test thread and puts it under "data", the same
     * extra the list sends. The call waits for an answer, so it must not run while a test holds
     * `server.model`.
     */
    private static Intent detailIntent(int courseId) throws Exception {
        LiveCoursesResponse.Data course = NetClient.createApi().getCourseByID(courseId, 1001).execute().body().getData();
        return new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("data", course);
    }

    private static LiveCourseAdapter courses(MainActivity main) {
        return (LiveCourseAdapter) ((RecyclerView) main.findViewById(R.id.recyclerView)).getAdapter();
    }

    /**
     * Compares the filtered ids in order. With no ids it waits for an empty list, and a list with
     * the right ids in another order never matches.
     */
    private static void shows(LiveCourseAdapter adapter, Integer... ids) {
        waitFor(() -> adapter.getFilterList().stream().map(LiveCoursesResponse.Data::getId)
                .collect(Collectors.toList()).equals(Arrays.asList(ids)));
    }

    /** Lays every row out and returns the one at position. */
    private static View row(RecyclerView list, int position) {
        // An exact 1000 by 8000 size is tall enough for every row these tests use (at most five)
        // to be bound. Without it, `findViewHolderForAdapterPosition` could return null for rows
        // off screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * `getNextStartedActivity` removes the start it returns, so two calls in a row check two
     * separate launches, not the same one twice.
     */
    private static Intent started(Activity from, Class<?> type) {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    private static int courseId(Intent intent) {
        return ((LiveCoursesResponse.Data) intent.getParcelableExtra("data")).getId();
    }

    /**
     * The ad id is also the course an ad opens: tapping the first page after saving ads 4, 3, 1
     * starts the detail page for course 4.
     */
    private static AdResponse.Data ad(int id) {
        AdResponse.Data ad = new AdResponse.Data();
        ad.setId(id);
        ad.setType(2);
        ad.setAdUrl("http://img.edu-live.example/ad/" + id + ".png");
        return ad;
    }

    /**
     * Reads the persisted ad cache in stored order, so tests can tell a replaced cache from a kept
     * one.
     */
    private static List<Integer> adIds() {
        return AdResponse.cache().stream().map(AdResponse.Data::getId).collect(Collectors.toList());
    }

    /** The one selected tag of a row. */
    private static int selected(TagFlowLayout flow) {
        // Stays -1 when no tag is selected; the assertion fails as soon as a second selected tag
        // is found.
        int found = -1;
        for (int i = 0; i < flow.getChildCount(); i++) {
            if (flow.getChildAt(i).isSelected()) {
                assertEquals("one tag selected", -1, found);
                found = i;
            }
        }
        return found;
    }

    private static void pick(TagFlowLayout flow, int position) {
        // Clicking an already selected tag must leave it selected, as the repeated status pick
        // below relies on.
        flow.getChildAt(position).performClick();
        assertEquals(position, selected(flow));
    }

    /**
     * The refresh listener only fires after a real drag gesture, so it is read from the private
     * field and called directly. Setting refreshing first mirrors a real pull, so a test can wait
     * for the spinner to turn off again. The field name must match the support library in use.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static int solid(View button) {
        // Takes the background's current state drawable, so the result follows the button's
        // present state and requires that drawable to be a `GradientDrawable`.
        return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
    }

    private static int star(ImageButton button) {
        // Robolectric's shadow keeps the resource id a drawable was built from, which tells the
        // two star images apart without comparing bitmaps.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveList() throws Exception {
        // One cached ad is saved first, so the pager has something to show before the server
        // answers.
        signIn("student1", "123456");
        AdResponse.save(Collections.singletonList(ad(3)));
        MainActivity main;
        AdViewPager pager;
        // While the lock is held the pager can only show the cached ad. Once it is released, the
        // server's three ads and four courses arrive, and the cache becomes 1, 2, 4.
        synchronized (server.model) { // no answer while the model is locked
            main = start(MainActivity.class, null);
            pager = main.findViewById(R.id.pager_ad);
            assertEquals(1, pager.getAdapter().getCount());
        }
        LiveCourseAdapter adapter = courses(main);
        waitFor(() -> pager.getAdapter().getCount() == 3 && adapter.getItemCount() == 4);
        assertEquals(Arrays.asList(1, 2, 4), adIds());
        SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        assertFalse(refresh.isRefreshing());

        RecyclerView list = main.findViewById(R.id.recyclerView);
        // Row 1 shows a priced course whose label is hidden, while row 0 shows a free course whose
        // label is visible.
        View row = row(list, 1);
        assertEquals("八年级英语·口语提升", text(row, R.id.text_name));
        assertEquals("英语", text(row, R.id.text_subject));
        assertEquals("年级:八年级", text(row, R.id.text_grade));
        assertEquals("主讲老师:刘老师", text(row, R.id.text_teacher));
        assertEquals("课程节数:5", text(row, R.id.text_period));
        assertEquals("￥19.9", text(row, R.id.text_price));
        assertEquals(View.GONE, row.findViewById(R.id.labelView).getVisibility());
        row = row(list, 0);
        assertEquals("免费", text(row, R.id.text_price));
        assertEquals(View.VISIBLE, row.findViewById(R.id.labelView).getVisibility());

        // The name change and the subscription for course 4 are made under the lock so the refresh
        // reads both together. After the pull, row 3 shows the new name and its label becomes
        // visible.
        synchronized (server.model) {
            server.model.course(4).Name = "八年级物理·光的世界";
            server.model.setSubscribed(1001, 4, true);
        }
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        assertEquals("八年级物理·光的世界", adapter.getFilterList().get(3).getName());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.labelView).getVisibility());

        // Rows keep the server order 1 to 4, so position 2 opens course 3; the first ad page opens
        // course 1, the first cached ad id.
        row(list, 2).performClick();
        assertEquals(3, courseId(started(main, LiveDetailActivity.class)));

        pager.getChildAt(0).performClick();
        assertEquals(1, courseId(started(main, LiveDetailActivity.class)));
    }

    @Test
    public void sameAdsReorderedKeepTheCacheAndNoGradeMeansOne() throws Exception {
        // A blank grade must make the ad request fall back to grade 1, as the wait on the request
        // log below checks.
        synchronized (server.model) {
            server.model.student(1003).GradeId = "";
        }
        signIn("student3", "abc123");
        AdResponse.save(Arrays.asList(ad(4), ad(3), ad(1)));
        MainActivity main = start(MainActivity.class, null);
        AdViewPager pager = main.findViewById(R.id.pager_ad);
        // Copying the request list before streaming avoids reading it while the server thread may
        // still append to it.
        waitFor(() -> courses(main).getItemCount() == 4 && new ArrayList<>(server.model.requests).stream()
                .anyMatch(r -> r.contains("GetAdUrl") && r.endsWith("studentid=1003&gradeid=1")));
        pager.getChildAt(0).performClick();
        assertEquals(4, courseId(started(main, LiveDetailActivity.class)));
        // The server returns the same set of ads, so the cached order 4, 3, 1 is kept and drives
        // the pager.
        assertEquals(Arrays.asList(4, 3, 1), adIds());
        assertEquals(3, pager.getAdapter().getCount());
    }

    @Test
    public void withoutAccountPullAndAdTapDoNothing() throws Exception {
        // No sign-in here, and the fragment sits in a plain activity. A pull ends at once, tapping
        // an ad starts nothing, and no request reaches the server.
        AdResponse.save(Collections.singletonList(ad(3)));
        AppCompatActivity host = Robolectric.setupActivity(AppCompatActivity.class);
        LiveFragment live = new LiveFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, live).commitNow();
        SwipeRefreshLayout refresh = live.getView().findViewById(R.id.refreshLayout);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        live.onItemClick(0);
        waitFor(() -> true);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(server.model.requests.isEmpty());
    }

    @Test
    public void filters() throws Exception {
        signIn("student1", "123456");
        MainActivity main = start(MainActivity.class, null);
        LiveCourseAdapter adapter = courses(main);
        waitFor(() -> adapter.getItemCount() == 4);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The toolbar action opens the end drawer; idling the looper and calling `computeScroll`
        // move its animation on until it reports open.
        assertTrue(((Toolbar) main.findViewById(R.id.toolBar)).getMenu().performIdentifierAction(R.id.action_filter, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        waitFor(() -> drawer.isDrawerOpen(Gravity.END));

        TagFlowLayout grade = main.findViewById(R.id.flow_Grade);
        TagFlowLayout subject = main.findViewById(R.id.flow_Subject);
        TagFlowLayout date = main.findViewById(R.id.flow_Date);
        TagFlowLayout status = main.findViewById(R.id.flow_Status);
        TagFlowLayout[] rows = {grade, subject, date, status};
        // Each tag row starts at index 0, and a reset must return every row to it.
        for (TagFlowLayout flow : rows) assertEquals(0, selected(flow));
        assertEquals("八年级", ((TextView) grade.getChildAt(2)).getText().toString());

        // Filters combine, so each pick narrows the last result: grade at index 2 gives 1, 2, 4;
        // date 1 leaves 1 and 4; status 1 leaves 4; status 2 leaves 1; subject 12 matches nothing.
        pick(grade, 2);
        shows(adapter, 1, 2, 4);
        pick(date, 1);
        shows(adapter, 1, 4);
        pick(status, 1);
        shows(adapter, 4);
        pick(status, 2);
        shows(adapter, 1);
        pick(status, 2);
        pick(subject, 12);
        shows(adapter);

        main.findViewById(R.id.btn_reset).performClick();
        shows(adapter, 1, 2, 3, 4);
        for (TagFlowLayout flow : rows) assertEquals(0, selected(flow));
    }

    @Test
    public void dateFilterCountsPastAndFutureAlikeUpToTwoMonths() throws Exception {
        synchronized (server.model) {
            // Day values are offsets from today. One period moves 70 days back, beyond the widest
            // date tag, and three others move 38 days later. Date tags 3, 2 and 1 then show 1, 2,
            // 4, then 1, 2, then 1.
            server.model.period(301).Day = -70;
            for (int id : new int[]{401, 402, 403}) server.model.period(id).Day += 38;
        }
        signIn("student1", "123456");
        MainActivity main = start(MainActivity.class, null);
        LiveCourseAdapter adapter = courses(main);
        waitFor(() -> adapter.getItemCount() == 4);
        TagFlowLayout date = main.findViewById(R.id.flow_Date);
        pick(date, 3);
        shows(adapter, 1, 2, 4);
        pick(date, 2);
        shows(adapter, 1, 2);
        pick(date, 1);
        shows(adapter, 1);
    }

    @Test
    public void courseDetail() throws Exception {
        signIn("student1", "123456");
        LiveDetailActivity detail = start(LiveDetailActivity.class, detailIntent(1));
        View root = detail.getWindow().getDecorView();
        assertEquals("八年级数学·一次函数", text(root, R.id.text_title));
        assertEquals("八年级数学·一次函数", text(root, R.id.text_name));
        assertEquals("主讲老师:陈老师", text(root, R.id.text_teacher));
        assertEquals("课程节数:5", text(root, R.id.text_period));
        // The expected dates are relative to today in the model's zone: the course started six
        // days ago and ends 33 days from now.
        LocalDate today = LocalDate.now(Model.ZONE);
        assertEquals("开课时间:" + today.minusDays(6), text(root, R.id.text_start));
        assertEquals("结束时间:" + today.plusDays(33), text(root, R.id.text_end));
        ImageView snapshot = detail.findViewById(R.id.img_snapshoot);
        waitFor(() -> snapshot.getDrawable() != null);
        TabLayout tabs = detail.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        String[] titles = {"课程目录", "课程介绍", "老师介绍"};
        for (int i = 0; i < 3; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        ViewPager pager = detail.findViewById(R.id.viewPager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        // `getItem` must return the fragment the pager actually shows, since the test waits on
        // that instance's view.
        CourseListFragment periods = (CourseListFragment) pages.getItem(0);
        waitFor(() -> periods.getView() != null);
        RecyclerView list = periods.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        assertEquals("第3讲 一次函数的性质", text(row(list, 2), R.id.text_name));
        assertEquals("直播中", text(row(list, 2), R.id.text_label));
        // Each entry is a row position, the period id and the status the video screen must
        // receive: row 2 is period 103 with status 1, and row 0 is period 101 with status 3.
        for (int[] period : new int[][]{{2, 103, 1}, {0, 101, 3}}) {
            row(list, period[0]).performClick();
            Intent video = started(detail, VideoActivity.class);
            assertEquals(period[1], video.getIntExtra("id", 0));
            assertEquals(period[2], video.getIntExtra("status", 0));
        }
        // Row 3's period cannot be played yet, so a toast appears and nothing starts.
        row(list, 3).performClick();
        assertEquals("视频未准备好哦～", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        // After period 104 is set to status 1, a pull on the list fragment, whose root is itself
        // the refresh layout, shows row 3 as live.
        synchronized (server.model) {
            server.model.period(104).Status = 1;
        }
        pull((SwipeRefreshLayout) periods.getView());
        waitFor(() -> !((SwipeRefreshLayout) periods.getView()).isRefreshing());
        assertEquals("直播中", text(row(list, 3), R.id.text_label));

        WebFragment course = (WebFragment) pages.getItem(1);
        WebFragment teacher = (WebFragment) pages.getItem(2);
        // Moving to page 2 without animation makes the pager create that page and keep page 1 next
        // to it, so both web views exist. The course page loads by course id 1 and the teacher
        // page by teacher id 501.
        pager.setCurrentItem(2, false);
        waitFor(() -> teacher.getView() != null);
        assertEquals("http://service.example/Home/CourseExplain?id=1",
                shadowOf((WebView) course.getView().findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals("http://service.example/Home/TeacherExplain?id=501",
                shadowOf((WebView) teacher.getView().findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void collectAndSubscribe() throws Exception {
        signIn("student1", "123456");
        // The main list is loaded first so that changes made on the detail page can be seen in it
        // afterwards.
        MainActivity main = start(MainActivity.class, null);
        LiveCourseAdapter adapter = courses(main);
        waitFor(() -> adapter.getItemCount() == 4);
        LiveDetailActivity detail = start(LiveDetailActivity.class, detailIntent(2));
        ImageButton collect = detail.findViewById(R.id.btn_collect);
        SelectorButton subscribe = detail.findViewById(R.id.btn_subscribe);
        int primary = ContextCompat.getColor(detail, R.color.colorPrimary);
        int enable = ContextCompat.getColor(detail, R.color.colorEnable);
        // Course 2 starts collected and unsubscribed, with the subscribe button in the primary
        // color.
        assertEquals(R.drawable.ic_star_on, star(collect));
        assertEquals("一键订阅", subscribe.getText().toString());
        assertEquals(primary, solid(subscribe));

        // Uncollecting must update the server and the list entry the main screen holds.
        collect.performClick();
        waitFor(() -> star(collect) == R.drawable.ic_star_off);
        synchronized (server.model) {
            assertFalse(server.model.isCollected(1001, 2));
        }
        assertFalse(adapter.getFilterList().get(1).isStudentCollect());

        // Subscribing switches the button to its cancel text and enabled color and shows the label
        // on row 1 of the main list.
        subscribe.performClick();
        waitFor(() -> "取消订阅".equals(subscribe.getText().toString()));
        assertEquals(enable, solid(subscribe));
        synchronized (server.model) {
            assertTrue(server.model.isSubscribed(1001, 2));
        }
        assertEquals(View.VISIBLE, row(main.findViewById(R.id.recyclerView), 1).findViewById(R.id.labelView).getVisibility());

        // With both endpoints set to fail, each tap shows the server's message as a toast. The
        // star, the button and the model all keep their previous state.
        server.model.fail("api/Account/StudentCollect", "收藏失败");
        server.model.fail("api/SubscribeCourse/Add", "订阅失败");
        collect.performClick();
        waitForToast("收藏失败");
        subscribe.performClick();
        waitForToast("订阅失败");
        assertEquals(R.drawable.ic_star_off, star(collect));
        assertEquals("取消订阅", subscribe.getText().toString());
        assertEquals(enable, solid(subscribe));
        synchronized (server.model) {
            assertFalse(server.model.isCollected(1001, 2));
            assertTrue(server.model.isSubscribed(1001, 2));
        }
    }
}
