package com.vendor.core;

import android.os.Handler;
import android.os.Looper;

import com.bus.core.annotation.Subscribe;
import com.bus.core.annotation.Tag;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the event bus library the app names (not served by any registry): objects are
 * registered (register/addListener), and an event posted under a tag (post/postEvent/track) is
 * handed, on the main thread, to every registered method annotated @Subscribe with that tag
 * whose parameter accepts the event.
 */
public class SharedInstance {
    private final List<Object> subscribers = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(Object subscriber) {
        synchronized (subscribers) {
            if (subscriber != null && !subscribers.contains(subscriber)) {
                subscribers.add(subscriber);
            }
        }
    }

    public void unregister(Object subscriber) {
        synchronized (subscribers) {
            subscribers.remove(subscriber);
        }
    }

    public void addListener(Object subscriber) {
        register(subscriber);
    }

    public void removeListener(Object subscriber) {
        unregister(subscriber);
    }

    public void post(final String tag, final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(tag, event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(tag, event);
                }
            });
        }
    }

    public void postEvent(String tag, Object event) {
        post(tag, event);
    }

    public void track(String tag, Object event) {
        post(tag, event);
    }

    private void deliver(String tag, Object event) {
        List<Object> targets;
        synchronized (subscribers) {
            targets = new ArrayList<>(subscribers);
        }
        for (Object target : targets) {
            for (Method m : target.getClass().getMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || m.getParameterTypes().length != 1) {
                    continue;
                }
                for (Tag t : s.tags()) {
                    if (t.value().equals(tag) && (event == null || m.getParameterTypes()[0].isInstance(event))) {
                        try {
                            m.invoke(target, event);
                        } catch (Exception e) {
                            throw new RuntimeException("subscriber " + m + " failed", e);
                        }
                        break;
                    }
                }
            }
        }
    }
}
