/* Stand-in of the Tencent IM SDK (com.tencent.imsdk.ext.message) for this project, written from its callers. */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    public boolean remove() {
        return message.remove();
    }
}
