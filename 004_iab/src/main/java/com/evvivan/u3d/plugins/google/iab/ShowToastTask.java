/*
 * Holds the message and duration so that the toast is built later, against whatever activity
 * UnityPlayer has as current when the task runs.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Shows a toast; it must run on the UI thread.
 */
class ShowToastTask implements Runnable {
    private final String message;
    private final int duration;

    ShowToastTask(String message, int duration) {
        this.message = message;
        this.duration = duration;
    }

    public void run() {
        Toast.makeText(UnityPlayer.currentActivity, message, duration).show();
    }
}
