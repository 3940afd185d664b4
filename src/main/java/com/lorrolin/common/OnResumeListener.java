/*
 * One-method callback interface; whoever holds the listener calls onResume.
 */
package com.lorrolin.common;

public interface OnResumeListener {
    void onResume();
}
