/* Stand-in of the Tencent IM SDK (com.tencent.imsdk) for this project, written from its callers. */
package com.tencent.imsdk;

import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private String path;
    private int level;
    private final ArrayList<TIMImage> images = new ArrayList<>();

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLevel(int level) {
        // The level is stored but never read, so no compression follows; the SDK compresses images
        // by level.
        this.level = level;
    }

    public ArrayList<TIMImage> getImageList() {
        return images;
    }

    @Override
    boolean upload() {
        if (!images.isEmpty()) return true;
        String uuid = TIMManager.store(path);
        if (uuid == null) return false;
        String url = TIMManager.storedFile(uuid).getAbsolutePath();
        images.add(new TIMImage(TIMImageType.Thumb, url));
        images.add(new TIMImage(TIMImageType.Original, url));
        return true;
    }
}
