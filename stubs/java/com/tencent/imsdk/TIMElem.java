/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

/** One part of a message; elements carrying a file upload it to the service when sent. */
public abstract class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }

    boolean upload() {
        return true;
    }
}
