/*
 * Helpers for the notification code: a blank-string test, a lookup of this package's launcher
 * activity name, and an HTTP image download that produces a Bitmap. The download absorbs failures
 * and returns null on any exception.
 */
package com.evvivan.u3d.plugins.nativetools.notification;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;

class NotificationUtils {
	/**
     * Check if a string is null or contains only whitespace.
     */
    static boolean isBlank(String str) {
        return (str == null || str.trim().length() == 0);
    }
    
    /**
     * Queries every launcher activity on the device and sorts them by display label. It returns
     * the first one in this app's package, or null if none matches. When the app has several
     * launcher activities, that sort decides which one is returned.
     */
    static String getLauncherActivityName (Context context) {
    	if (context == null)
    		return null;
    	
        String name = null;
        PackageManager packageManager = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);  
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(mainIntent, 0);
        Collections.sort(resolveInfos, new ResolveInfo.DisplayNameComparator(packageManager));  
        for (ResolveInfo reInfo : resolveInfos) {  
        	String packageName = reInfo.activityInfo.packageName;
            if (packageName.equals(context.getPackageName())) {
            	name = reInfo.activityInfo.name;
            	break;
            }
        }
        return name;
    }
    
    /**
     * Runs a blocking request on the calling thread, where connecting and reading may each wait up
     * to 5 seconds. It returns null for a blank URI, for any exception, or for data BitmapFactory
     * cannot decode.
     */
    static Bitmap downloadBitmap(String uri) {
    	
    	if (NotificationUtils.isBlank(uri))
    		return null;
    	
    	uri = uri.trim();
    	Bitmap bitmap = null;
    	
    	try {
        	URL url = new URL(uri);
        	HttpURLConnection httpUrlConnection = (HttpURLConnection)url.openConnection();
        	httpUrlConnection.setDoInput(true);
        	httpUrlConnection.setInstanceFollowRedirects(true);  
        	httpUrlConnection.setConnectTimeout(5000); //5 seconds  
        	httpUrlConnection.setReadTimeout(5000);
        	httpUrlConnection.connect();
        	InputStream inputStream = httpUrlConnection.getInputStream();
        	// decodeStream reads the whole response body, and only then are the stream and
        	// connection closed.
        	bitmap = BitmapFactory.decodeStream(inputStream);
        	inputStream.close();
        	httpUrlConnection.disconnect();
        	
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
        return bitmap;
    }
}
