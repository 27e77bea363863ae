/*
 * Builds one shared Retrofit client on first use and keeps in-flight calls by an integer key, so a
 * screen can stop its own request. createApi turns a service interface into a callable object.
 * request first cancels any call already stored under the same key, then stores and enqueues the
 * new one. cancel removes a call and stops it. Callbacks are delivered on the main thread.
 */
package com.alrenor.live.http;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {
    private static final String BASE_URL = "http://service.edu-live.example/";
    /**
     * Holds the latest call for each key; an entry stays after its call finishes until cancel or a
     * new request with that key replaces it.
     */
    private static final Map<Integer, Call<?>> calls = new ConcurrentHashMap<>();
    private static Retrofit retrofit;

    /**
     * synchronized so two first callers cannot each build a client.
     */
    private static synchronized Retrofit retrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static NetApi createApi() {
        return createApi(NetApi.class);
    }

    public static <S> S createApi(Class<S> service) {
        return retrofit().create(service);
    }

    /**
     * Sends the call under a key, so that cancel(key) can stop it. A new call under the same key
     * cancels the one before.
     */
    public static <T> void request(int key, Call<T> call, NetCallBack<T> callBack) {
        // Cancel must come before put, because put alone would replace the old call without
        // stopping it.
        cancel(key);
        calls.put(key, call);
        // enqueue returns at once; the callback runs later on the main thread.
        call.enqueue(callBack);
    }

    public static void cancel(int key) {
        Call<?> call = calls.remove(key);
        if (call != null) {
            call.cancel();
        }
    }
}
