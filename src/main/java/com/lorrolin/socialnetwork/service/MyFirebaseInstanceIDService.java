/*
 * Logs when the service is created, and on each token refresh fetches the current Firebase
 * instance token and logs only whether one exists, never its value.
 */
package com.lorrolin.socialnetwork.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "MyFirebaseInstanceIDService";

    @Override
    public void onCreate() {

        Log.d(TAG, "onCreate");
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();

        // the token value itself is not written to the log
        Log.d(TAG, "token=" + (token != null ? "<redacted>" : null));

    }

}
