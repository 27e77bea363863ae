/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/**
 * Every peer is looked up as a group id in the process-wide TIMManager.GROUPS, unlike the SDK,
 * which also has one-to-one conversations. Any peer that is not a known group fails with
 * ERR_GROUP_NOT_FOUND.
 */
public class TIMConversation {
    final TIMManager client;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMManager client, TIMConversationType type, String peer) {
        this.client = client;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /**
     * Sends as the client's logged-in user. Fails when not logged in, not a member of the group,
     * muted in it, or when a file of the message cannot be uploaded.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final int code;
        final String desc;
        synchronized (TIMManager.GROUPS) {
            TIMManager.Group g = TIMManager.GROUPS.get(peer);
            msg.status = TIMMessageStatus.Sending;
            msg.owner = client;
            msg.conversation = this;
            msg.sender = client.user;
            msg.time = System.currentTimeMillis() / 1000;
            Long muted = g == null || client.user == null ? null : g.mutedUntil.get(client.user);
            if (client.user == null) {
                code = TIMManager.ERR_NOT_LOGGED_IN;
                desc = "not logged in";
            } else if (g == null) {
                code = TIMManager.ERR_GROUP_NOT_FOUND;
                desc = "group not found";
            } else if (!g.members.containsKey(client.user)) {
                code = TIMManager.ERR_NOT_MEMBER;
                desc = "not a member of the group";
            } else if (muted != null && muted > System.currentTimeMillis()) {
                code = TIMManager.ERR_MUTED;
                desc = "muted in the group";
            } else if (msg.elems.isEmpty()) {
                code = TIMManager.ERR_INVALID_PARAM;
                desc = "empty message";
            } else if (!upload(msg)) {
                code = TIMManager.ERR_FILE;
                desc = "file upload failed";
            } else {
                code = 0;
                desc = null;
                msg.role = g.members.get(client.user);
                TIMMessage stored = msg.copyFor(client, peer);
                TIMManager.append(g, peer, stored, client);
                msg.seq = stored.seq;
            }
        }
        // The result comes through TIMManager.post rather than from the IM service. A successful
        // message is already in the shared group history before the callback runs.
        TIMManager.post(() -> {
            msg.status = code == 0 ? TIMMessageStatus.SendSucc : TIMMessageStatus.SendFail;
            if (cb == null) return;
            if (code == 0) cb.onSuccess(msg);
            else cb.onError(code, desc);
        });
    }

    private static boolean upload(TIMMessage msg) {
        for (TIMElem e : msg.elems) if (!e.upload()) return false;
        return true;
    }

    /**
     * Up to count stored messages older than last (all when last is null), newest first. Messages
     * this client removed come back with the status HasDeleted.
     */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> out = new ArrayList<>();
        synchronized (TIMManager.GROUPS) {
            TIMManager.Group g = TIMManager.GROUPS.get(peer);
            if (client.user == null || g == null || !g.members.containsKey(client.user)) {
                final int code = client.user == null ? TIMManager.ERR_NOT_LOGGED_IN
                        : g == null ? TIMManager.ERR_GROUP_NOT_FOUND : TIMManager.ERR_NOT_MEMBER;
                TIMManager.post(() -> cb.onError(code, "cannot read the group's messages"));
                return;
            }
            for (int i = g.history.size() - 1; i >= 0 && out.size() < count; i--) {
                TIMMessage m = g.history.get(i);
                if (last == null || (last.seq > 0 ? m.seq < last.seq : m.time <= last.time))
                    out.add(m.copyFor(client, peer));
            }
        }
        TIMManager.post(() -> cb.onSuccess(out));
    }
}
