/*
 * Stand-in for Firebase's FirebaseInstanceId: push needs Google's servers, and the served
 * versions of the SDK lack FirebaseInstanceIdService. Only the members the app calls. The token
 * is made once per install and kept in the app's files.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (token != null)
            return token;
        Application app = ActivityThread.currentApplication();
        File file = app == null ? null : new File(app.getFilesDir(), "instance_id_token");
        try {
            if (file != null && file.exists()) {
                token = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            } else {
                token = UUID.randomUUID().toString();
                if (file != null)
                    Files.write(file.toPath(), token.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            token = UUID.randomUUID().toString();
        }
        return token;
    }
}
