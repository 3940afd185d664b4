package com.lorrolin.socialnetwork.utils;

/**
 * Called when a registration succeeded, with the user's new id on the server.
 */
public interface MyCallBackInterface {
    void onDoComplete(int id);
}
