/*
 * Stand-in for Google Cloud Messaging (play-services-gcm), which no registry serves any more. Not
 * the real library: only the scope name that InstanceID.getToken is asked for.
 */
package com.google.android.gms.gcm;

public final class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
