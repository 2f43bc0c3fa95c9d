/*
 * Bridges AsyncQueryHandler results to Unity. sendRows holds the formatting and is shared with
 * VideoQueryHandler. It always sends exactly one message, even when the cursor is null, and it
 * closes any cursor it is given.
 */
package com.evvivan.u3d.plugins.nativetools.toolbox;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;

/**
 * Sends the rows of an asynchronous audio query to Unity under "a": one line per row, its columns
 * in projection order joined by "|||", a NULL as "". No rows give an empty text.
 */
class AudioQueryHandler extends AsyncQueryHandler {

	AudioQueryHandler(ContentResolver resolver) {
		super(resolver);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		sendRows("a", cursor);
	}

	static void sendRows(String code, Cursor cursor) {
		StringBuilder text = new StringBuilder();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (text.length() > 0)
					text.append('\n');
				// Example: a row (1, null, "x") becomes "1" + "|||" + "" + "|||" + "x", that is
				// "1||||||x".
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					if (i > 0)
						text.append("|||");
					String value = cursor.getString(i);
					text.append(value != null ? value : "");
				}
			}
			// Closed here because this method consumes the rows, so callers must not use the
			// cursor afterwards.
			cursor.close();
		}
		NativeToolbox.sendToUnity(code, text.toString());
	}
}
