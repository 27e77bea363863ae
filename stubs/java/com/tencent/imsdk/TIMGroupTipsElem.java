/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

/** A notice the service puts into a group, e.g. that a member joined. */
public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser, groupId;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser, String groupId) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.opUser = opUser;
        this.groupId = groupId;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }

    public String getGroupId() {
        return groupId;
    }
}
