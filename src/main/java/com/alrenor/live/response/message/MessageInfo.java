/*
 * A single message as Gson reads it. CreateDateTime stays the raw server string, which DateUtils
 * can parse or reformat.
 */
package com.alrenor.live.response.message;

public class MessageInfo {
    private int Id;
    private String Title;
    private String Content;
    private String CreateDateTime;

    public int getId() {
        return Id;
    }

    public String getTitle() {
        return Title;
    }

    public String getContent() {
        return Content;
    }

    public String getCreateDateTime() {
        return CreateDateTime;
    }
}
