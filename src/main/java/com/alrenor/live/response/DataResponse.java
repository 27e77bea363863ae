/*
 * Envelope whose payload is a single string in the data field.
 */
package com.alrenor.live.response;

public class DataResponse extends BaseResponse {
    private String data;

    public String getData() {
        return data;
    }
}
