/*
 * Stand-in of the Tencent LiteAV SDK (com.tencent.rtmp) for this project: the player event codes
 * that TXLivePlayer reports.
 */
package com.tencent.rtmp;

public class TXLiveConstants {
    public static final int PLAY_EVT_PLAY_BEGIN = 2004, PLAY_EVT_PLAY_END = 2006;
}
