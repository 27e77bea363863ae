/*
 * Routes int-coded events from send to annotated methods of registered objects through one shared
 * serialized PublishSubject. register builds one filtered subscription per public @Subscribe
 * method and keeps them under the subscriber until unRegister disposes them. Only events sent
 * after registration are seen.
 */
package alvirix.rxbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Event bus keyed by an int code. A registered object receives the events whose code matches one
 * of its @Subscribe methods; a method without a parameter receives the code alone.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();
    /**
     * Sentinel that lets send(code) be told apart from send(code, null): the first reaches
     * zero-parameter methods, the second reaches one-parameter methods.
     */
    private static final Object NO_EVENT = new Object();

    /**
     * Serialized so that send may be called from several threads at once.
     */
    private final Subject<Event> bus = PublishSubject.<Event>create().toSerialized();
    private final Map<Object, CompositeDisposable> subscriptions = new ConcurrentHashMap<>();

    public static RxBus get() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // A second register of the same object is ignored, so no method is called twice for one
        // event.
        if (subscriptions.containsKey(subscriber)) return;
        CompositeDisposable disposables = new CompositeDisposable();
        // getMethods lists only public methods, inherited ones included, so a non-public
        // @Subscribe method is never found.
        for (Method method : subscriber.getClass().getMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe == null) continue;
            // For example, for @Subscribe(code = 5) on(String s), send(5, "a") and send(5, null)
            // reach it, while send(5, 1) and send(5) do not.
            Observable<Event> events = bus.filter(event -> event.code == subscribe.code()
                    && accepts(method, event.payload));
            if (subscribe.threadMode() == ThreadMode.MAIN) {
                // Other modes deliver on the thread that called send.
                events = events.observeOn(AndroidSchedulers.mainThread());
            }
            // A method that throws ends its own subscription; because no error consumer is given,
            // the error goes to RxJavaPlugins' global handler.
            disposables.add(events.subscribe(event -> invoke(subscriber, method, event.payload)));
        }
        subscriptions.put(subscriber, disposables);
    }

    public void unRegister(Object subscriber) {
        CompositeDisposable disposables = subscriptions.remove(subscriber);
        if (disposables != null) disposables.dispose();
    }

    public void send(int code, Object event) {
        bus.onNext(new Event(code, event));
    }

    public void send(int code) {
        send(code, NO_EVENT);
    }

    private static boolean accepts(Method method, Object payload) {
        Class<?>[] types = method.getParameterTypes();
        if (payload == NO_EVENT) return types.length == 0;
        return types.length == 1 && (payload == null || types[0].isInstance(payload));
    }

    private static void invoke(Object subscriber, Method method, Object payload) throws IllegalAccessException {
        try {
            if (payload == NO_EVENT) {
                method.invoke(subscriber);
            } else {
                method.invoke(subscriber, payload);
            }
        } catch (InvocationTargetException e) {
            // Rethrows the method's own exception, wrapping checked exceptions in a
            // RuntimeException.
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }

    private static class Event {
        final int code;
        final Object payload;

        Event(int code, Object payload) {
            this.code = code;
            this.payload = payload;
        }
    }
}
