/*
 * Streams an HTTP response body into a temporary .part file on OkHttp's background thread, then
 * renames it to savePath once the body is complete. Every listener call is posted to the main
 * thread through handler. The order is onStart, throttled onProgress calls, then a final
 * onProgress and onSucceed, or else onError. download returns the Call so that the caller can pass
 * it to cancel, which stops any further reports.
 */
package alvirix.http;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL to a file with OkHttp. The listener is called on the main thread; the file
 * appears at savePath only once complete, and a cancelled call reports nothing.
 */
public class DownLoadTask {
    /**
     * One client is shared by all tasks, so they share its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface DownLoadListener {
        void onStart(String fileName, String savePath, long contentLength);

        void onProgress(long currentByte, long contentLength);

        void onSucceed(String savePath, long contentLength);

        void onError(int code, String error);
    }

    public Call download(String url, final String savePath, final DownLoadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            handler.post(() -> listener.onError(-1, "bad url: " + url));
            return null;
        }
        Call call = CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call also arrives here and stays silent.
                if (!call.isCanceled()) handler.post(() -> listener.onError(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx response reports its HTTP code and message, and nothing is
                    // written.
                    if (!response.isSuccessful()) {
                        final int code = response.code();
                        final String msg = response.message();
                        handler.post(() -> listener.onError(code, msg));
                        return;
                    }
                    save(call, response, savePath, listener);
                } catch (IOException e) {
                    if (!call.isCanceled()) handler.post(() -> listener.onError(-1, String.valueOf(e.getMessage())));
                } finally {
                    // Closed in every case, which also frees the connection.
                    response.close();
                }
            }
        });
        return call;
    }

    private void save(Call call, Response response, final String savePath, final DownLoadListener listener) throws IOException {
        // -1 when the server sends no length; passed to the listener unchanged.
        final long length = response.body().contentLength();
        final File file = new File(savePath), part = new File(savePath + ".part");
        // The result of mkdirs is ignored; a folder that still does not exist surfaces as the
        // output stream's FileNotFoundException, which becomes onError.
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        handler.post(() -> listener.onStart(file.getName(), savePath, length));
        long done = 0, shown = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                // Reports progress at most once per 100 ms; shown starts at 0, so the first chunk
                // is always reported.
                if (now - shown >= 100) {
                    shown = now;
                    // Copied into a final local because done keeps changing after the post.
                    final long current = done;
                    handler.post(() -> listener.onProgress(current, length));
                }
            }
        }
        // A partial file never reaches savePath: a cancelled call or a failed rename deletes it.
        if (call.isCanceled() || !part.renameTo(file)) {
            part.delete();
            if (!call.isCanceled()) handler.post(() -> listener.onError(-1, "cannot write " + savePath));
            return;
        }
        final long total = done;
        handler.post(() -> {
            // Checked again on the main thread, because cancel may happen between the post and its
            // run.
            if (call.isCanceled()) return;
            // The final progress always shows the full count, which throttling may have skipped;
            // the reported total is the number of bytes written, not the header length.
            listener.onProgress(total, length);
            listener.onSucceed(savePath, total);
        });
    }

    public void cancel(Call call) {
        if (call != null) call.cancel();
    }
}
