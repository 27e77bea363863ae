/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

public enum TIMImageType {
    /**
     * The SDK's enum also has Large, which is absent here.
     */
    Thumb, Original
}
