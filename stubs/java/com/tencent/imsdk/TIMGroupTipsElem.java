/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

/** A notice the service puts into a group, e.g. that a member joined. */
public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String opUser;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String opUser) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.opUser = opUser;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getOpUser() {
        return opUser;
    }
}
