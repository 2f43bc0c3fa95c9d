/*
 * Builds and posts a notification on a background thread from the first NotificationParams passed.
 * doInBackground and onPostExecute only forward to runInBackground and handleResult. The Boolean
 * result is what NotificationAgent waits for with get.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.os.AsyncTask;

class NotifyTask extends AsyncTask<NotificationParams, Void, Boolean> {
	
	/**
     * Builds and posts the notification in the background.
     */
    protected Boolean runInBackground(NotificationParams... params) {
        return NotificationAgent.buildNotification(params[0]);
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

    @Override
    protected Boolean doInBackground(NotificationParams... params) {
        return runInBackground(params);
    }

}
