/*
 * Server answer whose data holds one number, a Total count, read through getData().getTotal().
 */
package com.alrenor.live.response.message;

import com.alrenor.live.response.BaseResponse;

public class MessageCount extends BaseResponse {
    private Count data;

    public Count getData() {
        return data;
    }

    public static class Count {
        private int Total;

        public int getTotal() {
            return Total;
        }
    }
}
