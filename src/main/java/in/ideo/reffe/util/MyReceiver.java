/*
 * Forwards every broadcast it receives to one callback set through setReceiver, and records in
 * isRegistered whether register or unregister ran last.
 */
package in.ideo.reffe.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import in.ideo.reffe.helper.Interfaces;

/**
 * Hands each broadcast it receives to the receiver set; isRegistered stays true while it is
 * registered.
 */
public class MyReceiver extends BroadcastReceiver {

    public boolean isRegistered;
    private Interfaces.receiveBroadcast receiver;

    public void setReceiver(Interfaces.receiveBroadcast receiver) {
        this.receiver = receiver;
    }

    public void register(Context context, IntentFilter filter) {
        context.registerReceiver(this, filter);
        isRegistered = true;
    }

    public void unregister(Context context) {
        context.unregisterReceiver(this);
        isRegistered = false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // setReceiver has to run before any broadcast arrives, since each broadcast goes straight
        // to the callback set last.
        receiver.onReceiveBroadcast(context, intent);
    }
}
