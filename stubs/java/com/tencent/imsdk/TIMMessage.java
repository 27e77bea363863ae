/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;

/** A message as one client sees it; the service keeps its own copy of each sent message. */
public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<>();
    TIMManager owner;
    TIMConversation conversation;
    String sender;
    TIMGroupMemberRoleType role;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    long time = System.currentTimeMillis() / 1000, seq;

    public int addElement(TIMElem elem) {
        if (elem == null) return 1;
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** A message not yet sent is the local user's own. */
    public boolean isSelf() {
        return sender == null || owner != null && sender.equals(owner.user);
    }

    public long timestamp() {
        return time;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public String getSender() {
        return sender;
    }

    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        return role == null ? null : new TIMGroupMemberInfo(role);
    }

    /** Deletes the message from this client's store; the group keeps it for the others. */
    public boolean remove() {
        TIMManager client = owner != null ? owner : TIMManager.getInstance();
        synchronized (TIMManager.GROUPS) {
            if (seq > 0) client.removed.add(seq);
        }
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    TIMMessage copyFor(TIMManager client, String groupId) {
        TIMMessage m = new TIMMessage();
        m.elems.addAll(elems);
        m.owner = client;
        m.conversation = new TIMConversation(client, TIMConversationType.Group, groupId);
        m.sender = sender;
        m.role = role;
        m.time = time;
        m.seq = seq;
        m.status = client.removed.contains(seq) ? TIMMessageStatus.HasDeleted : TIMMessageStatus.SendSucc;
        return m;
    }
}
