/*
 * The one-argument form only fixes the unit to seconds; the timer starts counting when the
 * observable is subscribed, not when it is created.
 */
package alvirix.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * One tick after the given delay, delivered and completed on the main thread.
 */
public class RxCounter {

    public static Observable<Long> tick(long seconds) {
        return tick(seconds, TimeUnit.SECONDS);
    }

    public static Observable<Long> tick(long time, TimeUnit unit) {
        // The timer emits on RxJava's computation scheduler; observeOn moves the tick and the
        // completion to the main thread.
        return Observable.timer(time, unit).observeOn(AndroidSchedulers.mainThread());
    }
}
