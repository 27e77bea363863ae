/*
 * Server answer for a lesson period: a feedback flag and a list of recorded streams, each with a
 * definition and a play URL.
 */
package com.alrenor.live.response.course;

import com.alrenor.live.response.BaseResponse;

import java.util.List;

public class PeriodResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean IsFeedback;
        private List<VodPlay> VodPlayList;

        public boolean isFeedback() {
            return IsFeedback;
        }

        public List<VodPlay> getVodPlayList() {
            return VodPlayList;
        }
    }

    public static class VodPlay {
        /**
         * Definition arrives as a plain int; its values are set by the server.
         */
        private int Definition;
        private String Url;

        public int getDefinition() {
            return Definition;
        }

        public String getUrl() {
            return Url;
        }
    }
}
