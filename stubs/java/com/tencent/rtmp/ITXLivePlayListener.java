/* Stand-in of the Tencent LiteAV SDK (com.tencent.rtmp) for this project, written from its callers. */
package com.tencent.rtmp;

import android.os.Bundle;

public interface ITXLivePlayListener {
    void onPlayEvent(int event, Bundle param);

    void onNetStatus(Bundle status);
}
