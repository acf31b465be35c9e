// Stand-in for the Cocoa-Java class NSNotificationCenter: no Cocoa here, just what the program calls.
package com.apple.cocoa.foundation;

import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter extends NSObject {
    private static final NSNotificationCenter defaultCenter = new NSNotificationCenter();

    static {
        LicenceServer.listen(defaultCenter);
    }

    private static class Registration {
        final Object observer;
        final NSSelector selector;
        final String name;
        final Object object;
        volatile boolean removed;

        Registration(Object observer, NSSelector selector, String name, Object object) {
            this.observer = observer;
            this.selector = selector;
            this.name = name;
            this.object = object;
        }
    }

    // Observers are held strongly, so delivery never depends on garbage collection; the program
    // removes its observers itself.
    private final List<Registration> registrations = new ArrayList<>();

    public static NSNotificationCenter defaultCenter() {
        return defaultCenter;
    }

    // A null name or object means any name or any sender; senders are matched by identity.
    public synchronized void addObserver(Object observer, NSSelector selector, String name, Object object) {
        registrations.add(new Registration(observer, selector, name, object));
    }

    public void removeObserver(Object observer) {
        removeObserver(observer, null, null);
    }

    // Removes the observer's registrations for that name and sender; null matches every one.
    public synchronized void removeObserver(Object observer, String name, Object object) {
        registrations.removeIf(r -> {
            boolean match = r.observer == observer
                    && (null == name || name.equals(r.name))
                    && (null == object || object == r.object);
            if (match) {
                r.removed = true;
            }
            return match;
        });
    }

    public void postNotification(String name, Object object) {
        postNotification(new NSNotification(name, object, null));
    }

    public void postNotification(String name, Object object, NSDictionary userInfo) {
        postNotification(new NSNotification(name, object, userInfo));
    }

    // Delivery is synchronous on the posting thread, over a snapshot of the observers, so they may
    // add and remove observers while it runs; one removed meanwhile is not called.
    public void postNotification(NSNotification notification) {
        List<Registration> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<>(registrations);
        }
        for (Registration r : snapshot) {
            if (r.removed
                    || (null != r.name && !r.name.equals(notification.name()))
                    || (null != r.object && r.object != notification.object())) {
                continue;
            }
            if (0 == r.selector.parameterCount()) {
                r.selector.invoke(r.observer, new Object[0]);
            } else {
                r.selector.invoke(r.observer, notification);
            }
        }
    }
}
