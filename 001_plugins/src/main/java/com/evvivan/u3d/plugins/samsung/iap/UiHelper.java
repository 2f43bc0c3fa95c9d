/*
 * Static helpers that post toasts and dialogs to the UI thread of one shared activity, toggle
 * keep-screen-on on its window, URL-encode text and read string resources with a fallback.
 */
package com.evvivan.u3d.plugins.samsung.iap;

import android.app.Activity;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.net.URLEncoder;

class UiHelper
{
    /**
     * This value is captured once, when the class initializes, so it keeps pointing at whichever
     * activity was current then. ToastRunnable and AlertDialogRunnable read it as well.
     */
    static Activity activity = UnityPlayer.currentActivity;

    static void showToast(String message, int duration, int gravity, int xOffset, int yOffset)
    {
        activity.runOnUiThread(new ToastRunnable(gravity, duration, message, xOffset, yOffset));
    }

    private static final String OK_LABEL = "SYS_OK";
    private static final String CANCEL_LABEL = "SYS_CANCEL";
    private static final String YES_LABEL = "SYS_YES";
    private static final String NO_LABEL = "SYS_NO";

    static void showDialog(String data, int iconType, String positiveButton, String neutralButton, String negativeButton, String title, String message, DialogCallback callback)
    {
        activity.runOnUiThread(new AlertDialogRunnable(iconType, title, message, positiveButton, neutralButton, negativeButton, callback, data));
    }

    static void keepScreenOn()
    {
        // Keeps the display awake while this activity's window is visible, until clearKeepScreenOn
        // removes the same flag.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    static void clearKeepScreenOn()
    {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    static String urlEncode(String text)
    {
        String encoded = "";
        if (text != null)
        {
            try
            {
                // Encodes as form data, so a space becomes "+" and "a&b" becomes "a%26b". Null
                // input or a failed encode yields "".
                encoded = URLEncoder.encode(text, "utf-8");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return encoded != null ? encoded : "";
    }

    static boolean isBlank(String text)
    {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Looks up a string resource by name. Any exception during the lookup, or a null or blank
     * result, returns defaultValue instead.
     */
    static String getStringResource(String name, String defaultValue)
    {
        String value = null;
        try
        {
            value = activity.getString(ResourceUtil.getResourceId(name, "string"));
        }
        catch (Exception e)
        {
        }
        return isBlank(value) ? defaultValue : value;
    }
}
