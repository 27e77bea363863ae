/*
 * Drives the drawer pages of MainActivity under Robolectric against the stub server held in
 * server, and checks both what each page requests and what it lists. Each test signs in and shapes
 * server.model under its lock. It then opens a page through open or select and polls the views
 * with waitFor, turning server.model.fail on and off to force and clear errors. Lists are read by
 * laying them out and collecting row texts, and calendar cells are found by walking the view tree.
 * pull fires a refresh listener directly, and count and requested search the request log kept in
 * server.model.
 */
package com.alrenor.live;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alrenor.live.service.BadgeIntentService;
import com.alrenor.live.ui.activity.LiveDetailActivity;
import com.alrenor.live.ui.activity.MainActivity;
import com.alrenor.live.ui.activity.VideoActivity;
import com.alrenor.live.widget.refresh.JRecyclerView;
import com.alrenor.live.widget.refresh.JRefreshLayout;
import com.alrenor.live.widget.refresh.LoadMoreView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import alvirix.rxbus.RxBus;
import stub.server.Model;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's syllabus, subscriptions, favourites and messages pages and the unread badge. */
public class PagesTest extends AppTest {
    @Test
    public void syllabus() throws Exception {
        // Today is computed at UTC+8. other and empty are days of the current month chosen so that
        // neither is today and they never equal each other; e.g. today on the 10th moves other to
        // the 11th.
        LocalDate today = LocalDate.now(ZoneOffset.ofHours(8));
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() == 10 ? 11 : 10);
        LocalDate empty = today.withDayOfMonth(today.getDayOfMonth() == 20 ? 21 : 20);
        // other is always the 10th or 11th, which every month has, so before keeps that day number
        // and always falls in the previous month.
        LocalDate before = other.minusMonths(1);
        synchronized (server.model) {
            // Day is an offset in days from today, as days(today, x) shows. Periods 103 and 302
            // fall today, 104 on other and 101 on before, and every other period of courses 1 and
            // 3 goes 400 days ahead, outside every month this test loads.
            for (Model.Period p : server.model.periods) {
                if (p.CourseId == 1 || p.CourseId == 3) {
                    p.Day = p.Id == 103 || p.Id == 302 ? 0 : p.Id == 104 ? days(today, other)
                            : p.Id == 101 ? days(today, before) : 400;
                }
            }
        }
        signIn("student1", "123456");
        MainActivity main = open(R.id.nav_syllabus);
        MaterialCalendarView calendar = shown(main, R.id.calendar_view);
        RecyclerView list = shown(main, R.id.recyclerView);
        ViewGroup load = shown(main, R.id.loadLayout);
        // Only 103 and 302 fall today, so two rows mean today's load has arrived. The Month
        // parameter is the unpadded year-month that month builds.
        waitFor(() -> rows(list, R.id.text_name).size() == 2);
        assertTrue(requested("GetPeriodList?Month=" + month(today) + "&studentid=1001"));
        assertEquals(CalendarDay.today(), calendar.getSelectedDate());
        assertEquals(asList("第3讲 一次函数的性质", "第2课 说明文阅读"), rows(list, R.id.text_name));
        // The load layout shows one child at a time; the list being the visible child means
        // neither the empty view nor the error view is up.
        assertSame(list, visible(load));
        // Today holds periods, so it has a dot, and its colour is kept for comparison with a past
        // day's dot later; empty has no period and gets none.
        Integer later = dot(calendar, today);
        assertNotNull(later);
        assertNull(dot(calendar, empty));

        // Row 0 is period 103, so the video screen must receive that id in the extra named id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(103, video.getIntExtra("id", 0));

        // empty has no periods, so the list clears and the load layout swaps to a TextView;
        // selecting other then lists only period 104.
        day(calendar, empty).performClick();
        waitFor(() -> true);
        assertTrue(rows(list, R.id.text_name).isEmpty());
        assertTrue(visible(load) instanceof TextView);
        day(calendar, other).performClick();
        waitFor(() -> true);
        assertEquals(singletonList("第4讲 函数与方程"), rows(list, R.id.text_name));
        assertSame(list, visible(load));

        // Going back a month keeps the selected day number, so the selection moves from other to
        // before and the list shows period 101 from the new month's request.
        calendar.goToPrevious();
        waitFor(() -> rows(list, R.id.text_name).equals(singletonList("第1讲 函数的概念")));
        assertTrue(requested("GetPeriodList?Month=" + month(before) + "&"));
        Integer past = dot(calendar, before);
        assertNotNull(past);
        // Dots on past days must differ in colour from today's.
        assertNotEquals(later, past);

        // With the endpoint failing, moving to the next month shows the server's message as a
        // toast and puts an error view holding btnTryAgain in the load layout. Once the failure is
        // cleared, retry reloads the month with the selection back on other.
        server.model.fail("api/CoursePeriod/GetPeriodList", "课表加载失败");
        calendar.goToNext();
        waitForToast("课表加载失败");
        View retry = visible(load).findViewById(R.id.btnTryAgain);
        assertNotNull(retry);
        server.model.fail("api/CoursePeriod/GetPeriodList", null);
        retry.performClick();
        waitFor(() -> visible(load) == list);
        assertEquals(singletonList("第4讲 函数与方程"), rows(list, R.id.text_name));

        // Period 303 is moved onto other so that the pull has something new to show: two rows
        // instead of one, with the spinner off afterwards.
        synchronized (server.model) {
            server.model.period(303).Day = days(today, other);
        }
        SwipeRefreshLayout refresh = shown(main, R.id.refreshLayout);
        pull(refresh);
        waitFor(() -> rows(list, R.id.text_name).size() == 2);
        assertFalse(refresh.isRefreshing());

        // a failed pull stops the spinner too
        ShadowToast.reset();
        // The reset just above drops the toast from the earlier failure, so the wait below needs
        // this pull's own toast.
        server.model.fail("api/CoursePeriod/GetPeriodList", "课表加载失败");
        pull(refresh);
        waitForToast("课表加载失败");
        assertFalse(refresh.isRefreshing());
        server.model.fail("api/CoursePeriod/GetPeriodList", null);

        // from the 31st into a shorter month, the month shown is the month loaded
        LocalDate last = LocalDate.of(today.getYear() - 1, 12, 31);
        // CalendarDay months count from zero, so 11 is December of last year; showing that month
        // first makes its 31st a visible cell that day can click.
        calendar.setCurrentDate(CalendarDay.from(last.getYear(), 11, 1));
        waitFor(() -> true);
        day(calendar, last).performClick();
        calendar.goToPrevious();
        // Stepping back from the 31st must select November 30, month 10 when counted from zero,
        // rather than overflow into December. The request is checked against last.minusMonths(1),
        // which LocalDate clamps to the 30th in the same way.
        waitFor(() -> CalendarDay.from(last.getYear(), 10, 30).equals(calendar.getSelectedDate()));
        assertTrue(requested("GetPeriodList?Month=" + month(last.minusMonths(1)) + "&"));
    }

    @Test
    public void subscriptionsAndFavourites() throws Exception {
        signIn("student1", "123456");
        MainActivity main = open(R.id.nav_subscriptions);
        RecyclerView subs = shown(main, R.id.recyclerView);
        SwipeRefreshLayout subsRefresh = shown(main, R.id.refreshLayout);
        // Subscriptions open first, and selecting favourites then hides that fragment. Each shown
        // call therefore returns the page on top at that moment, and both pages' views are kept
        // for the rest of the test.
        waitFor(() -> rows(subs, R.id.text_name).equals(asList("八年级数学·一次函数", "七年级语文·阅读理解")));
        select(main, R.id.nav_favorite);
        RecyclerView favs = shown(main, R.id.recyclerView);
        SwipeRefreshLayout favsRefresh = shown(main, R.id.refreshLayout);
        waitFor(() -> rows(favs, R.id.text_name).equals(asList("八年级数学·一次函数", "八年级英语·口语提升")));

        // Student 1001 is subscribed to course 4 and collects course 3 on the server; after a pull
        // on each page, the new course appears last in its list.
        synchronized (server.model) {
            server.model.setSubscribed(1001, 4, true);
            server.model.setCollected(1001, 3, true);
        }
        pull(subsRefresh);
        pull(favsRefresh);
        waitFor(() -> rows(subs, R.id.text_name).equals(asList("八年级数学·一次函数", "七年级语文·阅读理解", "八年级物理·光学实验"))
                && rows(favs, R.id.text_name).equals(asList("八年级数学·一次函数", "八年级英语·口语提升", "七年级语文·阅读理解")));
        assertFalse(subsRefresh.isRefreshing() || favsRefresh.isRefreshing());

        // The detail screen built from this intent acts on the first subscribed course, which is
        // also first in favourites. Each tap of collect or subscribe must show up in the kept
        // page's list without a pull: first a removal, then a re-add at the end.
        subs.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), intent.getComponent().getClassName());
        LiveDetailActivity detail = Robolectric.buildActivity(LiveDetailActivity.class, intent).setup().get();
        detail.findViewById(R.id.btn_collect).performClick();
        waitFor(() -> rows(favs, R.id.text_name).equals(asList("八年级英语·口语提升", "七年级语文·阅读理解")));
        detail.findViewById(R.id.btn_subscribe).performClick();
        waitFor(() -> rows(subs, R.id.text_name).equals(asList("七年级语文·阅读理解", "八年级物理·光学实验")));
        detail.findViewById(R.id.btn_collect).performClick();
        waitFor(() -> rows(favs, R.id.text_name).equals(asList("八年级英语·口语提升", "七年级语文·阅读理解", "八年级数学·一次函数")));
        detail.findViewById(R.id.btn_subscribe).performClick();
        waitFor(() -> rows(subs, R.id.text_name).equals(asList("七年级语文·阅读理解", "八年级物理·光学实验", "八年级数学·一次函数")));
    }

    @Test
    public void messages() throws Exception {
        // titles holds the expected order of all type-4 messages for student 1001, read from the
        // model before any request is made.
        String api = "api/Account/GetMsgList";
        List<String> titles = new ArrayList<>();
        for (Model.Message m : server.model.messagesOf(1001, 4)) titles.add(m.Title);
        signIn("student1", "123456");
        // When the first load fails, the page must show the server's message, leave the spinner
        // off and stay empty; that request asks for page 1 through index=1.
        server.model.fail(api, "消息加载失败");
        MainActivity main = open(R.id.nav_message);
        JRefreshLayout refresh = shown(main, R.id.refreshLayout);
        JRecyclerView list = shown(main, R.id.recyclerView);
        waitForToast("消息加载失败");
        assertTrue(requested("GetMsgList?studentid=1001&index=1&type=4"));
        assertFalse(refresh.isRefreshing());
        assertTrue(rows(list, R.id.text_title).isEmpty());

        server.model.fail(api, null);
        pull(refresh);
        // page 1 is answered; the next page then fails
        for (int i = 0; count("GetMsgList") < 2; i++) {
            assertTrue(i < 1000);
            Thread.sleep(10);
        }
        server.model.fail(api, "第2页加载失败");
        // The first four titles stay listed while the footer shows ERROR for page 2.
        waitFor(() -> rows(list, R.id.text_title).size() == 4 && footer(list).getState() == LoadMoreView.ERROR);
        assertEquals(titles.subList(0, 4), rows(list, R.id.text_title));
        assertFalse(refresh.isRefreshing());

        server.model.fail(api, null);
        // Tapping the error footer retries page 2; loading then carries on through pages 3 and 4
        // until all 13 titles are listed and the footer reads NO_MORE.
        footer(list).performClick();
        waitFor(() -> rows(list, R.id.text_title).size() == 13 && footer(list).getState() == LoadMoreView.NO_MORE);
        assertEquals(titles, rows(list, R.id.text_title));
        // Pulls the index out of each logged GetMsgList request: the failed first load, the pull,
        // the failed page 2, its retry, then pages 3 and 4, giving 1, 1, 2, 2, 3, 4.
        List<String> pages = new ArrayList<>();
        synchronized (server.model) {
            for (String r : server.model.requests) {
                if (r.contains("GetMsgList")) pages.add(r.replaceAll(".*index=(\\d+).*", "$1"));
            }
        }
        assertEquals(asList("1", "1", "2", "2", "3", "4"), pages);
    }

    @Test
    public void unreadBadge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Registers a receiver for the BADGE_COUNT_UPDATE action so the package manager can
        // resolve it; badge() reads back the counts the app broadcasts.
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.BadgeReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(launcher,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        signIn("student1", "123456");
        // open(0) leaves the page the activity opens on, so the messages stay unread and the count
        // label in the drawer menu is shown.
        MainActivity main = open(0);
        TextView count = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_message).getActionView().findViewById(R.id.msg_count);
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertTrue(requested("ReadrMsgCount?studentid=1001&type=4"));
        // Both the label and the broadcast badge carry the unread count of 10 returned for
        // ReadrMsgCount.
        assertEquals("10", count.getText().toString());
        assertEquals(10, badge());

        // A pushed Total of 100 caps the label at 99+, while the broadcast keeps the raw 100. With
        // the default manufacturer, no BadgeIntentService is started.
        PushAgent.getInstance(app).receiveCustomMessage("{\"Total\":100}");
        waitFor(() -> "99+".equals(count.getText().toString()));
        assertEquals(100, badge());
        assertNull(shadowOf(app).getNextStartedService());

        // Opening the message page hides the label and broadcasts 0 before the ReadrMsg request is
        // awaited; that request zeroes the server's unread count.
        select(main, R.id.nav_message);
        assertEquals(View.GONE, count.getVisibility());
        assertEquals(0, badge());
        waitFor(() -> requested("ReadrMsg?studentid=1001&type=4"));
        synchronized (server.model) {
            assertEquals(0, server.model.unread(1001, 4));
        }

        // Build.MANUFACTURER is switched to a value under which the app starts BadgeIntentService.
        // The finally block restores it because the static field outlives this test.
        String maker = Build.MANUFACTURER;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            PushAgent.getInstance(app).receiveCustomMessage("{\"Total\":99}");
            // 99 is shown as is, not capped. The started service carries badgeCount 99, and when
            // run by hand it posts a notification whose number is 99.
            waitFor(() -> "99".equals(count.getText().toString()));
            assertEquals(View.VISIBLE, count.getVisibility());
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(BadgeIntentService.class.getName(), service.getComponent().getClassName());
            assertEquals(99, service.getIntExtra("badgeCount", 0));
            BadgeIntentService badge = Robolectric.buildIntentService(BadgeIntentService.class, service)
                    .create().handleIntent().get();
            NotificationManager notifications = (NotificationManager) badge.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(99, shadowOf(notifications).getAllNotifications().get(0).number);

            // once all is read, the badge's notification goes too
            select(main, R.id.nav_message);
            // The count sent this time is 0, and running the service with it removes the
            // notification it posted before.
            service = shadowOf(app).getNextStartedService();
            assertEquals(0, service.getIntExtra("badgeCount", -1));
            Robolectric.buildIntentService(BadgeIntentService.class, service).create().handleIntent();
            assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    /**
     * An item of 0 means no selection, so the activity keeps the page it opens on.
     */
    private MainActivity open(int item) {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        if (item != 0) select(main, item);
        return main;
    }

    /**
     * Calls the activity's selection handler directly instead of tapping the drawer, then waits
     * once so the page switch can settle.
     */
    private static void select(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        waitFor(() -> true);
    }

    /**
     * Looks up the id in the first fragment that is not hidden and has a view, or returns null if
     * there is none. The cast is unchecked, so a wrong type only fails at the caller's assignment.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T shown(FragmentActivity activity, int id) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden() && f.getView() != null) return (T) f.getView().findViewById(id);
        }
        return null;
    }

    /** Lays the list out tall enough to bind every row. */
    private static List<String> rows(RecyclerView list, int textId) {
        // Positions without a bound holder, or whose row has no view with textId (such as a
        // footer), are left out, so the result can be shorter than getItemCount.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            TextView text = row == null ? null : row.itemView.findViewById(textId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * SwipeRefreshLayout calls its listener only from a drag, so the private mListener is read by
     * reflection and called directly. Refreshing is switched on first so a test can check that the
     * page turns the spinner back off.
     */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Preorder walk that adds the view and all its descendants to out, which is also returned.
     */
    private static List<View> all(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Returns the first VISIBLE child, or null; the tests use it on the load layout to see whether
     * the list, the empty text or the error view is up.
     */
    private static View visible(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getVisibility() == View.VISIBLE) return group.getChildAt(i);
        }
        return null;
    }

    /**
     * Falls back to a new LoadMoreView that is not in the list, so a waitFor on the footer's state
     * keeps polling instead of failing on null before the footer is laid out.
     */
    private static LoadMoreView footer(RecyclerView list) {
        for (View v : all(list, new ArrayList<>())) if (v instanceof LoadMoreView) return (LoadMoreView) v;
        return new LoadMoreView(list.getContext());
    }

    /**
     * Lays the calendar out at width 480 so its day cells exist, then finds the VISIBLE DayView,
     * matched by simple class name, whose reflected getDate equals the date. CalendarDay months
     * count from zero, hence getMonthValue() - 1.
     */
    private static View day(MaterialCalendarView calendar, LocalDate date) throws Exception {
        calendar.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(0, UNSPECIFIED));
        calendar.layout(0, 0, 480, calendar.getMeasuredHeight());
        CalendarDay wanted = CalendarDay.from(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        for (View v : all(calendar, new ArrayList<>())) {
            if (v.getClass().getSimpleName().equals("DayView") && v.getVisibility() == View.VISIBLE) {
                Method getDate = v.getClass().getMethod("getDate");
                getDate.setAccessible(true);
                if (wanted.equals(getDate.invoke(v))) return v;
            }
        }
        // Reached when no visible cell has that date, e.g. a day outside the month on show.
        throw new AssertionError("no cell for " + date);
    }

    /**
     * Returns the colour of the first DotSpan on the cell's text, read from its private color
     * field, or null when the text is not Spanned or carries no dot.
     */
    private static Integer dot(MaterialCalendarView calendar, LocalDate date) throws Exception {
        CharSequence text = ((TextView) day(calendar, date)).getText();
        DotSpan[] dots = text instanceof Spanned ? ((Spanned) text).getSpans(0, text.length(), DotSpan.class) : new DotSpan[0];
        if (dots.length == 0) return null;
        Field color = DotSpan.class.getDeclaredField("color");
        color.setAccessible(true);
        return color.getInt(dots[0]);
    }

    /**
     * Signed day count, negative when to is before from: from the 15th to the 10th gives -5.
     */
    private static int days(LocalDate from, LocalDate to) {
        return (int) ChronoUnit.DAYS.between(from, to);
    }

    /**
     * Year and month with no zero padding, e.g. month 3 ends in -3, which is the form the Month
     * checks expect.
     */
    private static String month(LocalDate date) {
        return date.getYear() + "-" + date.getMonthValue();
    }

    /**
     * Counts the logged requests that contain part, holding the model's lock as the other reads of
     * server.model here do.
     */
    private int count(String part) {
        synchronized (server.model) {
            return (int) server.model.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    private boolean requested(String part) {
        return count(part) > 0;
    }

    /**
     * Scans from the newest broadcast back, so the result is the last badge_count sent, or -1 if
     * none was sent.
     */
    private static int badge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).hasExtra("badge_count")) return sent.get(i).getIntExtra("badge_count", -1);
        }
        return -1;
    }
}
