/*
 * Base class for the Robolectric tests. Before each test it starts a stub HTTP server and routes
 * the app's HTTP traffic to it through the proxy properties. After each test it stops the server
 * and removes every subscriber from the static bus. waitFor and waitForToast pump the main looper
 * until a condition holds, and signIn logs in through the app's own API, so tests begin from a
 * real account.
 */
package com.alrenor.live;

import android.os.Looper;

import com.alrenor.live.http.NetClient;
import com.alrenor.live.response.account.UserAccount;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import alvirix.rxbus.RxBus;
import butterknife.internal.DebouncingOnClickListener;

import stub.server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stub server, reached through the JVM's proxy setting.
 * -Dstub.server=host:port points the tests at a server that is already running instead.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void startServer() {
        // the server's day is GMT+8's
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // ButterKnife re-enables clicks from a main-looper post that a finished test drops
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        String external = System.getProperty("stub.server");
        if (external == null) {
            server = StubServer.start(0);
            // The server's real port is read back with port() to build the proxy address.
            external = "127.0.0.1:" + server.port();
        }
        // The value must be host:port; a value without a colon makes the second split index fail.
        System.setProperty("http.proxyHost", external.split(":")[0]);
        System.setProperty("http.proxyPort", external.split(":")[1]);
    }

    /**
     * Robolectric leaves the test's activities alive and the bus is static: take them all off it.
     */
    @After
    public void stopServer() {
        // server is null when an external server was named, so nothing is stopped in that case.
        if (server != null) server.stop();
        Map<Object, ?> subscribers = ReflectionHelpers.getField(RxBus.get(), "subscriptions");
        // Iterates over a copy because unRegister removes entries from the map being read.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            RxBus.get().unRegister(subscriber);
        }
    }

    /**
     * Runs the main looper until the condition holds; answers from the network arrive there.
     */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails after ten seconds instead of hanging the run.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives network threads time to post their answers to the looper.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last step posted. With a condition that is already true,
        // the call only drains the looper once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Signs in through the app's own API and stores the account as the login screen does.
     */
    protected static UserAccount signIn(String loginName, String password) throws Exception {
        // execute runs the call synchronously on the test thread, so the account is stored before
        // the test goes on.
        UserAccount account = NetClient.createApi().accountLogin(loginName, password).execute().body();
        UserAccount.save(account);
        return account;
    }
}
