/* Stand-in for badoo's WeakHandler (com.badoo.mobile.util), not served by any registry: a Handler
 * on the creating thread's Looper whose message queue holds the posted Runnables only weakly. This
 * object keeps them strongly until they run or are removed, so a queued message does not keep its
 * Runnable (and whatever that captures) alive longer than its owner keeps this handler. */
package com.badoo.mobile.util;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WeakHandler {

    private final Handler handler = new Handler();
    private final Set<Entry> pending = ConcurrentHashMap.newKeySet();

    public boolean post(Runnable runnable) {
        return handler.post(wrap(runnable));
    }

    public boolean postDelayed(Runnable runnable, long delayMillis) {
        return handler.postDelayed(wrap(runnable), delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        for (Iterator<Entry> it = pending.iterator(); it.hasNext(); ) {
            Entry entry = it.next();
            if (entry.target == runnable) {
                handler.removeCallbacks(entry.posted);
                it.remove();
            }
        }
    }

    /** A null token removes every pending Runnable and message, as Handler does. */
    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
        if (token == null) {
            pending.clear();
        }
    }

    private Runnable wrap(Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        }
        Entry entry = new Entry(runnable);
        pending.add(entry);
        entry.posted = new WeakRunnable(entry, pending);
        return entry.posted;
    }

    private static class Entry {
        final Runnable target;
        Runnable posted;

        Entry(Runnable target) {
            this.target = target;
        }
    }

    private static class WeakRunnable implements Runnable {
        private final WeakReference<Entry> entry;
        private final WeakReference<Set<Entry>> owner;

        WeakRunnable(Entry entry, Set<Entry> owner) {
            this.entry = new WeakReference<>(entry);
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void run() {
            Entry e = entry.get();
            Set<Entry> set = owner.get();
            if (e != null && set != null && set.remove(e)) {
                e.target.run();
            }
        }
    }
}
