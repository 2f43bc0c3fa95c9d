/*
 * Delegates to AudioQueryHandler.sendRows, which also closes the cursor and sends "" when the
 * cursor is null.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Sends the rows of an asynchronous video query to Unity under "b", as AudioQueryHandler does.
 */
class VideoQueryHandler extends AsyncQueryHandler {

	VideoQueryHandler(ContentResolver resolver) {
		super(resolver);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		AudioQueryHandler.sendRows("b", cursor);
	}
}
