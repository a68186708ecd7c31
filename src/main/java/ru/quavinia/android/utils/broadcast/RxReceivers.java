package ru.quavinia.android.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import io.reactivex.Observable;

/**
 * Broadcasts as an Observable: the receiver is registered on subscribe and unregistered on dispose.
 */
public final class RxReceivers {

    public static Observable<Intent> fromIntentFilter(IntentFilter filter, Context context) {
        return Observable.create(emitter -> {
            if (context == null) {
                emitter.onComplete();
                return;
            }
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    emitter.onNext(intent);
                }
            };
            if (Build.VERSION.SDK_INT >= 33) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                appContext.registerReceiver(receiver, filter);
            }
            emitter.setCancellable(() -> appContext.unregisterReceiver(receiver));
        });
    }

    public static Observable<Intent> observe(IntentFilter filter, Context context) {
        return fromIntentFilter(filter, context);
    }
}
