/*
 * Wraps a single ConnectivityManager query, using the context given at construction.
 */
package rich.developerbox.richcash.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected active network.
 */
public class ConnectionDetector {

    private Context mContext;

    public ConnectionDetector(Context context) {
        this.mContext = context;
    }

    public boolean isConnectingToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Having no active network (null) counts as offline, and so does a network that is still
        // connecting.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
