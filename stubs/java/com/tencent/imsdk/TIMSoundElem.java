/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

public class TIMSoundElem extends TIMElem {
    private String path, uuid;
    private long duration;

    public TIMSoundElem() {
        super(TIMElemType.Sound);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(long seconds) {
        duration = seconds;
    }

    public long getDuration() {
        return duration;
    }

    public String getUuid() {
        return uuid;
    }

    /** Downloads the uploaded sound to path. */
    public void getSoundToFile(String path, TIMCallBack cb) {
        TIMManager.fetch(uuid, path, cb);
    }

    @Override
    boolean upload() {
        if (uuid == null) uuid = TIMManager.store(path);
        return uuid != null;
    }
}
