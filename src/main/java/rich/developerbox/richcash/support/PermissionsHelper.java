/*
 * Requests Android runtime permissions for an Activity, through one lazily created shared
 * instance. There are two routes. askForPermission checks one permission and requests it under its
 * own code. askForPermissions gathers the ungranted permissions of a group into a single request
 * under code 1. Each public group method picks a fixed set of permissions, acts only when the SDK
 * level is above LOLLIPOP, and uses one of the two routes. Results arrive in the activity's
 * onRequestPermissionsResult with the code passed here; this class handles none of them.
 */
package rich.developerbox.richcash.support;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
    /**
     * Log to debug
     */
    private static final String PERMISSION_TAG = "Permission_Status";

    /*Request codes*/
    private static final int INTERNET_REQUEST_CODE = 1;
    /**
     * Codes 2, 3 and 10 travel with single-permission requests, so the activity can tell those
     * results apart; grouped requests all share code 1.
     */
    private static final int ACCESS_NETWORK_STATE_REQUEST_CODE = 2;
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 3;
    private static final int ACCESS_WIFI_STATE_REQUEST_CODE = 4;
    private static final int READ_PHONE_STATE_REQUEST_CODE = 5;
    private static final int ACCESS_COARSE_LOCATION_REQUEST_CODE = 6;
    private static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 7;
    private static final int RECEIVE_BOOT_COMPLETED_REQUEST_CODE = 8;
    private static final int BLUETOOTH_REQUEST_CODE = 9;
    private static final int VIBRATION_REQUEST_CODE = 10;


    private static PermissionsHelper sPermissionsHelper;


    private PermissionsHelper(){}

    /**
     * Creates the instance on first call and returns that same one afterwards. It holds no state,
     * so sharing it carries nothing from one activity to another.
     */
    public static PermissionsHelper getInstance(){
        if(sPermissionsHelper == null)
            sPermissionsHelper = new PermissionsHelper();
        return sPermissionsHelper;
    }

    /**
     * Requests only when the permission is not granted yet. requestCode is unboxed for the
     * framework call, so a null Integer throws a NullPointerException.
     */
    public void askForPermission(Activity activity, String permission, Integer requestCode) {

        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {

            // Both branches make the same request; no rationale is shown here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCode);
            } else {

                ActivityCompat.requestPermissions(activity,
                        new String[]{permission},
                        requestCode);
            }
        } else {
            Log.d(PERMISSION_TAG, permission + "is already granted.");
        }
    }

    /**
     * Asks in one request for those of the permissions not granted yet: a request made while
     * another is pending is cancelled, so asking one by one shows only the first dialog.
     */
    private void askForPermissions(Activity activity, Integer requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // When every permission is already granted, no request is made, so the activity gets no
        // result callback.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     *
     * Call this method anywhere you want to get permission on and start the permission activity.
     * Call the individual permission if you require a single one.
     */

    /*
    * Asking for permission only on versions above Lollipop.
    * */
    public void permissionsForChartBoost(Activity activity){

        // A check of strictly greater than LOLLIPOP leaves out API 21 itself, so nothing is
        // requested on 21 and below. Normal permissions such as INTERNET, ACCESS_NETWORK_STATE and
        // ACCESS_WIFI_STATE are granted at install when declared in the manifest, so they drop out
        // of the missing list.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {

            askForPermissions(activity, INTERNET_REQUEST_CODE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE);
        }
    }


    public void permissionsForAppNext(Activity activity){

        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {


            // Uses the same five permissions and the same code as the previous method, so both
            // requests look alike to the activity.
            askForPermissions(activity, INTERNET_REQUEST_CODE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.READ_PHONE_STATE);
        }

    }
    public void permissionsForStartApp(Activity activity){

        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {

            // The location pair, boot-completed and Bluetooth permissions go into the same single
            // request under code 1.
            askForPermissions(activity, INTERNET_REQUEST_CODE,
                    Manifest.permission.INTERNET,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.BLUETOOTH);
        }
    }
    public void permissionsForAppLovin(Activity activity){
        // Each permission is checked and asked for on its own, under codes 1, 2 and 3.
        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            askForPermission(activity, Manifest.permission.INTERNET, INTERNET_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE, ACCESS_NETWORK_STATE_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    public void permissionsForVungle(Activity activity){

        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {

            askForPermission(activity, Manifest.permission.INTERNET, INTERNET_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE, ACCESS_NETWORK_STATE_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    public void permissionsForAdColony(Activity activity){

        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {

            // Same three permissions and codes as the two methods above, plus VIBRATE under code
            // 10.
            askForPermission(activity, Manifest.permission.INTERNET, INTERNET_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE, ACCESS_NETWORK_STATE_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.VIBRATE, VIBRATION_REQUEST_CODE);
        }
    }

    public void permissionsForUnityAds(Activity activity){

        if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {

            // Only the network pair is asked for, under codes 1 and 2.
            askForPermission(activity, Manifest.permission.INTERNET, INTERNET_REQUEST_CODE);
            askForPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE, ACCESS_NETWORK_STATE_REQUEST_CODE);
        }
    }



}
