/*
 * Common envelope of server answers: a success flag and a message, both filled by Gson.
 */
package com.alrenor.live.response;

public class BaseResponse {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
