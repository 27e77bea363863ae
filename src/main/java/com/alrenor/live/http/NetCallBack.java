/*
 * Retrofit callback base class in which both of Retrofit's entry points end in one of the two
 * abstract methods. The static LoadingDialog.lock flag, shared by every callback, decides whether
 * any of them closes the dialog.
 */
package com.alrenor.live.http;

import com.alrenor.live.response.BaseResponse;
import com.alrenor.live.util.Toast;
import com.alrenor.live.util.UtilGson;

import alvirix.behavior.LoadingDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Closes the loading dialog unless it is locked, then hands a successful answer to onSucceed. A
 * refused answer shows the server's message and a lost connection says so; both end in onFailure.
 * A cancelled call reports nothing.
 */
public abstract class NetCallBack<T> implements Callback<T> {

    public abstract void onSucceed(T response);

    public abstract void onFailure();

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!LoadingDialog.lock) LoadingDialog.stop();
        // A successful status with an empty body is also treated as a failure.
        if (response.isSuccessful() && response.body() != null) {
            onSucceed(response.body());
        } else {
            Toast.show(serverMessage(response));
            onFailure();
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // Returns before touching the dialog, so closing it is left to whoever cancelled the call.
        if (call.isCanceled()) return;
        if (!LoadingDialog.lock) LoadingDialog.stop();
        Toast.show("网络连接失败,请稍后再试");
        onFailure();
    }

    private static String serverMessage(Response<?> response) {
        try {
            // Parses the error body as JSON; a missing body, an unreadable stream or bad JSON all
            // end up in the catch block.
            BaseResponse body = UtilGson.getInstance().convertJsonStringToObject(response.errorBody().string(), BaseResponse.class);
            if (body != null && body.getMessage() != null) return body.getMessage();
        } catch (Exception ignored) {
        }
        // The fallback text includes the HTTP status, for example 请求失败(500).
        return "请求失败(" + response.code() + ")";
    }
}
