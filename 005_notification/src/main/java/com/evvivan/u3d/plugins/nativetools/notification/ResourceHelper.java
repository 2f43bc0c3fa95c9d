/*
 * Looks up this app's resources by name and type, returning 0 or null instead of throwing.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.content.Context;
import android.content.res.Resources;

class ResourceHelper {
	
	/**
	 * getIdentifier gives 0 for an unknown name, such as a misspelled drawable; NotificationAgent
	 * relies on that to fall back to app_icon.
	 */
	static int getResourceId(Context context, String name, String type) {
		int result = 0;
		try {
			if (context != null) {
				Resources resources = context.getResources();
				if (resources != null)
					result = resources.getIdentifier(name, type, context.getPackageName());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	static int[] getResourceIntArray (Context context, String name, String type) {
		int[] result = null;
		try {
			if (context != null) {
				Resources resources = context.getResources();
				if (resources != null) {
					int id = resources.getIdentifier(name, type, context.getPackageName());
					// An unknown name gives id 0, which makes getIntArray throw; the exception is
					// caught below and the result stays null.
					result = resources.getIntArray(id);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
