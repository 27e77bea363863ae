/*
 * Checks start-up and sign-in against the stub server. SplashActivity must route to LoginActivity
 * or MainActivity depending on the saved account and on granted permissions. The login form must
 * validate and report its outcomes, and the main screen must switch pages and exit on a second
 * back press. launch and nextStarted serve the splash tests.
 */
package com.alrenor.live;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alrenor.live.response.account.UserAccount;
import com.alrenor.live.ui.activity.LoginActivity;
import com.alrenor.live.ui.activity.MainActivity;
import com.alrenor.live.ui.activity.SplashActivity;
import com.umeng.message.PushAgent;

import android.support.design.widget.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    /**
     * Grants both permissions first so the splash goes on to route instead of stopping, and starts
     * it with the launcher intent.
     */
    private SplashActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Drains the started intents, skipping any with no component, and returns the first explicit
     * target's class name, or null when none is left.
     */
    private static String nextStarted(Activity activity) {
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            if (next.getComponent() != null) return next.getComponent().getClassName();
        }
        return null;
    }

    @Test
    public void startWithoutAccountOpensLogin() {
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void startWithAccountOpensMain() throws Exception {
        signIn("student1", "123456");
        SplashActivity splash = launch();
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextStarted(splash));
    }

    @Test
    public void startWithoutPermissionsStops() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // the second of two permissions denied stops the start as the first does
        for (int[] results : new int[][]{{-1}, {0, -1}}) {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
            // The results go straight to the callback: -1 is PackageManager.PERMISSION_DENIED and
            // 0 is PERMISSION_GRANTED. In both cases the splash must finish without starting
            // anything.
            splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, results);
            assertTrue(splash.isFinishing());
            assertNull(nextStarted(splash));
        }
    }

    @Test
    public void signIn() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        EditText account = login.findViewById(R.id.edit_account);
        EditText password = login.findViewById(R.id.edit_password);
        // Empty fields are rejected in order, account before password, and no request reaches the
        // server.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        account.setText("student1");
        waitFor(() -> true);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(server.model.requests.isEmpty());

        // A wrong password shows the server's message, keeps the screen open and saves no account.
        password.setText("wrong");
        waitFor(() -> true);
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("用户名或密码错误");
        assertFalse(login.isFinishing());
        assertNull(UserAccount.load());

        password.setText("123456");
        waitFor(() -> true);
        login.findViewById(R.id.btn_login).performClick();
        // A successful login saves the account with student id 1001, registers push alias 1001 of
        // type server and opens MainActivity.
        waitFor(login::isFinishing);
        // the password goes in the form body, not the address
        assertTrue(server.model.requests.contains("POST /api/Account/Login"));
        assertEquals(1001, UserAccount.load().getData().getStudentId());
        assertTrue(PushAgent.getInstance(login).hasAlias("1001", "server"));
        assertEquals(MainActivity.class.getName(), nextStarted(login));

        // A fresh login screen prefills the account name that last signed in.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("student1", ((EditText) again.findViewById(R.id.edit_account)).getText().toString());
    }

    @Test
    public void signInWithoutConnection() {
        // Setting http.proxyPort to 1 is what this test uses to make the login fail to connect.
        // The checks are the connection toast, the progress dialog closed, the screen kept and no
        // account saved.
        System.setProperty("http.proxyPort", "1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_account)).setText("student1");
        ((EditText) login.findViewById(R.id.edit_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("网络连接失败,请稍后再试");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertNull(UserAccount.load());
    }

    @Test
    public void mainScreenShell() throws Exception {
        UserAccount account = signIn("student1", "123456");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        NavigationView nav = main.findViewById(R.id.nav_view);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.findViewById(R.id.toolBar);
        assertEquals(account.getData().getName(),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.text_name)).getText().toString());
        // Fragment 0 is the live page. Switching pages hides it and shows the next fragment rather
        // than replacing it, so both stay in the manager.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof com.alrenor.live.ui.fragment.LiveFragment);

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_syllabus));
        waitFor(() -> true);
        assertEquals("课程表", toolbar.getTitle().toString());
        // On the syllabus page the toolbar's first menu item is hidden and the end drawer is
        // locked closed; back on the live page, both are restored.
        assertFalse(toolbar.getMenu().getItem(0).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.END));
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isHidden());
        assertFalse(main.getSupportFragmentManager().getFragments().get(1).isHidden());

        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_live));
        waitFor(() -> true);
        assertEquals("直播课程", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().getItem(0).isVisible());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));

        // The first back press only warns with a toast and keeps the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出点点直播", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press ends in System.exit. The SecurityManager here allows every permission
        // but throws from checkExit, turning the exit into an exception the test can catch;
        // finally restores the previous manager.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the second back press exits");
        } catch (SecurityException expected) {
            assertTrue(main.isFinishing());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
