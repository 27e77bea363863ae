/*
 * One page of messages from the server. Index is the page that was returned, Pages is the number
 * of pages, and DataList holds that page's items.
 */
package com.alrenor.live.response.message;

import com.alrenor.live.response.BaseResponse;

import java.util.List;

public class MessageData extends BaseResponse {
    private MessagePageList data;

    public MessagePageList getData() {
        return data;
    }

    public static class MessagePageList {
        private int Index;
        private int Pages;
        private List<MessageInfo> DataList;

        public int getIndex() {
            return Index;
        }

        public int getPages() {
            return Pages;
        }

        public List<MessageInfo> getDataList() {
            return DataList;
        }
    }
}
