/*
 * Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers: an
 * in-process IM service. Groups, their members and their stored messages live in this process;
 * every TIMManager is one client of it. getInstance() is this device's client; new TIMManager()
 * gives another member (a second identity) that can log in, join and send into the same groups.
 * Callbacks and new-message notices are answered on the main thread as asynchronous messages, so
 * they arrive ahead of the next frame. Uploaded files are copied into the service's store
 * (java.io.tmpdir/timsdk).
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class TIMManager {
    public static final int ERR_NOT_LOGGED_IN = 6014, ERR_INVALID_PARAM = 6017, ERR_FILE = 6022,
            ERR_NO_PERMISSION = 10004, ERR_NOT_MEMBER = 10007, ERR_GROUP_NOT_FOUND = 10010,
            ERR_ALREADY_MEMBER = 10013, ERR_MUTED = 10017, ERR_GROUP_EXISTS = 10025;

    static final class Group {
        final Map<String, TIMGroupMemberRoleType> members = new LinkedHashMap<>();
        final Map<String, Long> mutedUntil = new HashMap<>();
        final List<TIMMessage> history = new ArrayList<>();
    }

    static final Map<String, Group> GROUPS = new HashMap<>();
    private static final List<TIMManager> CLIENTS = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static long lastSeq;
    private static TIMManager instance;

    String user;
    final Set<Long> removed = new HashSet<>();
    private final List<TIMMessageListener> listeners = new ArrayList<>();

    public TIMManager() {
        synchronized (GROUPS) {
            CLIENTS.add(this);
        }
    }

    public static synchronized TIMManager getInstance() {
        if (instance == null) instance = new TIMManager();
        return instance;
    }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        // No init is needed first, and userSig is only checked for being non-empty; the SDK needs
        // init and verifies the signature with its service.
        if (TextUtils.isEmpty(identifier) || TextUtils.isEmpty(userSig)) {
            fail(cb, ERR_INVALID_PARAM, "identifier and userSig are required");
            return;
        }
        synchronized (GROUPS) {
            if (!identifier.equals(user)) removed.clear();
            user = identifier;
        }
        done(cb);
    }

    public void logout(TIMCallBack cb) {
        synchronized (GROUPS) {
            if (user == null) {
                fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            user = null;
        }
        done(cb);
    }

    public String getLoginUser() {
        return user;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(this, type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        synchronized (GROUPS) {
            if (!listeners.contains(listener)) listeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        synchronized (GROUPS) {
            listeners.remove(listener);
        }
    }

    /** Stores a sent message in its group and tells the other members' clients. Caller holds GROUPS. */
    static void append(Group group, String groupId, TIMMessage stored, TIMManager from) {
        stored.seq = ++lastSeq;
        group.history.add(stored);
        for (final TIMManager c : CLIENTS) {
            if (c == from || c.user == null || !group.members.containsKey(c.user) || c.listeners.isEmpty())
                continue;
            final List<TIMMessage> list = new ArrayList<>();
            list.add(stored.copyFor(c, groupId));
            final List<TIMMessageListener> ls = new ArrayList<>(c.listeners);
            post(() -> {
                for (TIMMessageListener l : ls) l.onNewMessages(list);
            });
        }
    }

    static void post(Runnable r) {
        Message m = Message.obtain(MAIN, r);
        m.setAsynchronous(true);
        MAIN.sendMessage(m);
    }

    static void done(final TIMCallBack cb) {
        if (cb != null) post(cb::onSuccess);
    }

    static void fail(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) post(() -> cb.onError(code, desc));
    }

    static File storedFile(String uuid) {
        return new File(new File(System.getProperty("java.io.tmpdir"), "timsdk"), uuid);
    }

    /** Uploads a local file; returns its uuid, or null when it cannot be read. */
    static String store(String path) {
        if (path == null || !new File(path).isFile()) return null;
        String uuid = UUID.randomUUID().toString().replace("-", "");
        File to = storedFile(uuid);
        to.getParentFile().mkdirs();
        return copy(new File(path), to) ? uuid : null;
    }

    static void fetch(String uuid, String path, TIMCallBack cb) {
        File from = uuid == null ? null : storedFile(uuid);
        if (from == null || !from.isFile()) {
            fail(cb, ERR_FILE, "no such file on the service");
        } else if (copy(from, new File(path))) {
            done(cb);
        } else {
            fail(cb, ERR_FILE, "cannot write " + path);
        }
    }

    private static boolean copy(File from, File to) {
        File dir = to.getParentFile();
        if (dir != null) dir.mkdirs();
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
