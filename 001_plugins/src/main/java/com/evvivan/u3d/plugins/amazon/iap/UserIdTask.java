/*
 * Reads a user id response in the background and stores the id on the observer only when the
 * request succeeded. Back on the main thread, a success starts a purchase updates request from the
 * offset saved for that user.
 */
package com.evvivan.u3d.plugins.amazon.iap;

import android.content.Context;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

/** Stores the user id from the response in the background, then requests purchase updates
 *  from the offset saved for that user.
 */
class UserIdTask extends AsyncTask<GetUserIdResponse, Void, Boolean>
{
	final private PurchaseObserver observer;
	
	UserIdTask(PurchaseObserver observer){
		this.observer = observer;
		
	}
	
	@Override
	protected Boolean doInBackground(GetUserIdResponse... response) {
		return extractUserId(response);
	}

	@Override
	protected void onPostExecute(Boolean result){
		handleUserIdResult(result);
	}


	protected Boolean extractUserId(GetUserIdResponse... response) {
		// Only the first argument is read, so the task must be executed with at least one
		// response.
		final GetUserIdResponse userIdResponse = response[0];
		if (userIdResponse.getUserIdRequestStatus() == GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
			observer.userId = userIdResponse.getUserId();
			return true;
		}
		return false;
	}
	
	protected void handleUserIdResult(Boolean isRequestSuccess){
        super.onPostExecute(isRequestSuccess);
        // On failure no updates request is made, and observer.userId keeps its previous value.
        if(isRequestSuccess){
            // The preferences file is named by the user id and read under the key "offset"; a user
            // with no saved offset starts from BEGINNING.
            PurchasingManager.initiatePurchaseUpdatesRequest(Offset.fromString(
                    observer.activity.getApplicationContext().getSharedPreferences(observer.userId,Context.MODE_PRIVATE).getString("offset", Offset.BEGINNING.toString())));
        }
    }
}
