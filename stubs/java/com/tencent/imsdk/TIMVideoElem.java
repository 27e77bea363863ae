/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

public class TIMVideoElem extends TIMElem {
    private String videoPath, snapshotPath;
    private TIMSnapshot snapshot = new TIMSnapshot();
    private TIMVideo video = new TIMVideo();

    public TIMVideoElem() {
        super(TIMElemType.Video);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void setSnapshotPath(String path) {
        snapshotPath = path;
    }

    public String getSnapshotPath() {
        return snapshotPath;
    }

    public void setSnapshot(TIMSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    public TIMSnapshot getSnapshotInfo() {
        return snapshot;
    }

    public void setVideo(TIMVideo video) {
        this.video = video;
    }

    public TIMVideo getVideoInfo() {
        return video;
    }

    /**
     * Files go to TIMManager.store inside this process rather than being uploaded to the IM
     * service, as the SDK does.
     */
    @Override
    boolean upload() {
        if (video.uuid == null) video.uuid = TIMManager.store(videoPath);
        if (snapshot.uuid == null) snapshot.uuid = TIMManager.store(snapshotPath);
        return video.uuid != null && snapshot.uuid != null;
    }
}
