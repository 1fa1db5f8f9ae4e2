/*
 * Groups three callback interfaces: one relays a broadcast with its context, one toggles a view
 * shown or hidden, and one signals a pager page change.
 */
package in.ideo.reffe.helper;

import android.content.Context;
import android.content.Intent;

public class Interfaces {

    public interface receiveBroadcast {
        void onReceiveBroadcast(Context context, Intent intent);
    }

    public interface OListener {
        void showView();

        void hideView();
    }

    public interface MyPagerListener {
        void notifyPagerPageChanged();
    }
}
