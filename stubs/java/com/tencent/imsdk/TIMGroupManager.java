/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

/**
 * Group operations of one client (see TIMManager). A group joined before anyone created it is
 * opened on the spot with no owner; its creator is its Owner, and only an Owner or Admin may mute.
 */
public class TIMGroupManager {
    private static TIMGroupManager instance;
    private final TIMManager client;

    public TIMGroupManager(TIMManager client) {
        this.client = client;
    }

    public static synchronized TIMGroupManager getInstance() {
        if (instance == null) instance = new TIMGroupManager(TIMManager.getInstance());
        return instance;
    }

    public void createGroup(String groupId, TIMCallBack cb) {
        synchronized (TIMManager.GROUPS) {
            if (client.user == null) {
                TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            } else if (TIMManager.GROUPS.containsKey(groupId)) {
                TIMManager.fail(cb, TIMManager.ERR_GROUP_EXISTS, "group id in use");
            } else {
                TIMManager.Group g = new TIMManager.Group();
                g.members.put(client.user, TIMGroupMemberRoleType.Owner);
                TIMManager.GROUPS.put(groupId, g);
                TIMManager.done(cb);
            }
        }
    }

    /** Joins as a Normal member; the group gets a Join tip that its members are told of. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        synchronized (TIMManager.GROUPS) {
            TIMManager.Group g = TIMManager.GROUPS.get(groupId);
            if (client.user == null) {
                TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            // Joining an unknown group id creates the group here; the SDK's applyJoinGroup fails
            // for such an id.
            if (g == null) TIMManager.GROUPS.put(groupId, g = new TIMManager.Group());
            if (g.members.containsKey(client.user)) {
                TIMManager.fail(cb, TIMManager.ERR_ALREADY_MEMBER, "already a member");
                return;
            }
            // The reason is ignored and the join is granted at once; in the SDK, a group that
            // needs approval waits for an admin.
            g.members.put(client.user, TIMGroupMemberRoleType.Normal);
            TIMMessage tip = new TIMMessage();
            tip.addElement(new TIMGroupTipsElem(TIMGroupTipsType.Join, client.user));
            tip.sender = client.user;
            TIMManager.append(g, groupId, tip, null);
            TIMManager.done(cb);
        }
    }

    /** Mutes a member for the given seconds (0 lifts it); only an Owner or Admin may. */
    public void setSilence(String groupId, String identifier, long seconds, TIMCallBack cb) {
        synchronized (TIMManager.GROUPS) {
            TIMManager.Group g = TIMManager.GROUPS.get(groupId);
            TIMGroupMemberRoleType role = g == null || client.user == null ? null : g.members.get(client.user);
            if (client.user == null) {
                TIMManager.fail(cb, TIMManager.ERR_NOT_LOGGED_IN, "not logged in");
            } else if (g == null) {
                TIMManager.fail(cb, TIMManager.ERR_GROUP_NOT_FOUND, "group not found");
            } else if (role != TIMGroupMemberRoleType.Owner && role != TIMGroupMemberRoleType.Admin) {
                TIMManager.fail(cb, TIMManager.ERR_NO_PERMISSION, "only the owner or an admin may mute");
            } else if (!g.members.containsKey(identifier)) {
                TIMManager.fail(cb, TIMManager.ERR_NOT_MEMBER, identifier + " is not a member");
            } else {
                g.mutedUntil.put(identifier, System.currentTimeMillis() + seconds * 1000);
                TIMManager.done(cb);
            }
        }
    }
}
