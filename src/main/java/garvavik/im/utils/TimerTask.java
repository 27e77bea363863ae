/*
 * Runs a callback on the main thread after a delay, either once or a set number of times. start
 * makes a single-thread scheduled executor whose task posts a message at a fixed delay to a
 * main-looper handler; the handler counts the run down and calls the listener with the given
 * object. setOnTime must come before start, or start only stops the previous run. isDone is true
 * when no run exists or its count has reached zero.
 */
package garvavik.im.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class TimerTask {
    private OnTimeListener listener;
    private MainHandler handler;
    private ScheduledExecutorService executor;

    public boolean isDone() {
        return handler == null || handler.times == 0;
    }

    public void start(int millisecond) {
        start(millisecond, 1, null);
    }

    public void start(int millisecond, int times) {
        start(millisecond, times, null);
    }

    public void start(int millisecond, Object object) {
        start(millisecond, 1, object);
    }

    public void start(int millisecond, int times, final Object object) {
        stop();
        if (listener != null) {
            // scheduleWithFixedDelay rejects a delay of zero or less, so such values become 1 ms.
            millisecond = millisecond <= 0 ? 1 : millisecond;
            executor = Executors.newSingleThreadScheduledExecutor();
            handler = new MainHandler();
            handler.executor = executor;
            handler.listener = listener;
            // A count of 0 gives no callback at all: the first tick takes the else branch and
            // shuts the executor down.
            handler.times = times;
            // Each schedule posts only to its own handler, whatever stop or a restart does later.
            final MainHandler mainHandler = handler;
            executor.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    mainHandler.sendMessage(mainHandler.obtainMessage(0, object));
                }
            }, millisecond, millisecond, TimeUnit.MILLISECONDS);
        }
    }

    public void stop() {
        if (handler != null) {
            handler.times = 0;
            handler = null;
        }
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public TimerTask setOnTime(OnTimeListener listener) {
        this.listener = listener;
        return this;
    }

    private static class MainHandler extends Handler {
        OnTimeListener listener;
        ScheduledExecutorService executor;
        int times = 0;

        MainHandler() {
            // The handler is bound to the main looper, so onTime runs on the UI thread whichever
            // thread called start.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (times != 0) {
                // A negative count never decreases, so the listener fires until stop(). A positive
                // count ticks down, e.g. times 3 gives three callbacks, and the fourth tick shuts
                // the executor down.
                times = times > 0 ? times - 1 : times;
                listener.onTime(msg.obj);
            } else {
                // By default the scheduled executor drops periodic tasks on shutdown, which ends
                // the ticking.
                executor.shutdown();
            }
        }
    }

    public interface OnTimeListener {
        void onTime(Object object);
    }
}
