/*
 * Stands in for GoogleApiAvailability's two availability checks, both of which return one shared
 * static status.
 */
package rich.developerbox.richcash;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Minimal replacement for org.robolectric:shadows-playservices (last published: 4.13, whose
 * ShadowProvider is binary-incompatible with Robolectric 4.18.1). Use with
 * {@code @Config(shadows = ShadowGoogleApiAvailabilityLite.class)}.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowGoogleApiAvailabilityLite {
    /**
     * Static, so a value set with setStatus stays for later tests in the same JVM until it is set
     * again.
     */
    private static int status = ConnectionResult.SUCCESS;

    public static void setStatus(int value) {
        status = value;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        return status;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return status;
    }
}
