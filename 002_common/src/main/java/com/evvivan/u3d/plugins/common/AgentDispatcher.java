/*
 * The activity subclasses and the static utility reach this class through getInstance(). The
 * instance keeps the activity seen at creation, the scanned class list and a one-shot resume flag.
 * Lifecycle events loop over the scanned list. Activity results are routed first through a string
 * resource keyed on the request code, then through fixed request codes. Some of them end as
 * UnitySendMessage calls to named game objects, carrying a delimited string.
 */
package com.evvivan.u3d.plugins.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import com.unity3d.player.UnityPlayer;

import dalvik.system.DexFile;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * Process-wide singleton that fans activity events out to plugin classes named
 * com.evvivan.*.NPActivity. It calls their static methods, named like the callbacks, through
 * reflection. A missing class or method makes that call a no-op.
 */
public class AgentDispatcher {

    /**
     * Joins requestCode, resultCode and the encoded intent in the payload built by
     * sendActivityResultMessage.
     */
    private static final String SEPARATOR = "|||";
    
    /* Game Objects Agents */
    private static final String GOOGLE_IAB_AGENT = "GoogleIABAgent";

    private static final String SAMSUNG_IAP_AGENT = "SamsungIAPAgent";

    private static final String SMART_IAP_AGENT = "SmartIAPAgent";

    private static final String FACEBOOK_SNS_AGENT = "FacebookSNSAgent";

    private static final String ADX_ANALYTICS_AGENT = "AdxAnalyticsAgent";
    
    /* Callback methods */
    private static final String ON_CREATE = "onCreate";

    private static final String ON_START = "onStart";

    private static final String ON_STOP = "onStop";

    private static final String ON_RESUME = "onResume";
    
    private static final String ON_PAUSE = "onPause";

    private static final String ON_BACK_PRESSED = "onBackPressed";

    private static final String ON_DESTROY = "onDestroy";

    private static final String ON_ACTIVITY_RESULT = "onActivityResult";

    /* Agent Classes */
    private static final String ACTIVITY_CLASS_NAME = "NPActivity";
    
    private static final String GOOGLE_IAB_ACTIVITY = "com.evvivan.u3d.plugins.google.iab." + ACTIVITY_CLASS_NAME;

    private static final String SAMSUNG_IAP_ACTIVITY = "com.evvivan.u3d.plugins.samsung.iap." + ACTIVITY_CLASS_NAME;

    private static final String FACEBOOK_ACTIVITY = "com.evvivan.u3d.plugins.facebook." + ACTIVITY_CLASS_NAME;

    private static final String GOOGLE_GPGS_ACTIVITY = "com.evvivan.u3d.plugins.google.gpgs." + ACTIVITY_CLASS_NAME;

    private static final String BRUSMEDIA_OFFERWALL_ACTIVITY = "com.evvivan.u3d.plugins.brusmedia.offerwall." + ACTIVITY_CLASS_NAME;

    private static final String LOTARIS_IAC_ACTIVITY= "com.evvivan.u3d.plugins.lotaris.iac." + ACTIVITY_CLASS_NAME;

    /* Request Codes */
    private static final int REQUEST_GOOGLE_IAB = 19764;
    
    /**
     * The switch in dispatchActivityResult matches these codes only after the resource-based
     * lookup did not handle the result.
     */
    private static final int REQUEST_FACEBOOK = 19765;
    
    private static final int REQUEST_SAMSUNG_IAP = 19766;

    private static final int REQUEST_SAMSUNG_IAP_ALT = 19767;

    private static final int REQUEST_SMART_IAP = 19768;

    private static final int REQUEST_SMART_IAP_ALT = 19769;

    private static final int REQUEST_GPGS_1 = 19770;

    private static final int REQUEST_GPGS_2 = 19771;

    private static final int REQUEST_GPGS_3 = 19772;

    private static final int REQUEST_GPGS_4 = 19773;

    private static final int REQUEST_GPGS_5 = 19774;

    private static final int REQUEST_GPGS_6 = 19775;

    private static final int REQUEST_LOTARIS_IAC = 19800;

    private static final int REQUEST_BRUSMEDIA_OFFERWALL= 99001;

    /* State Fields */
    private boolean intentHandled = false;
    
    /**
     * Set only in the constructor, from UnityPlayer.currentActivity, and used later for string
     * resource lookups; it is never refreshed afterwards.
     */
    private Activity activity = null;
    
    /**
     * Holds the fully qualified names found by the dex scan, in enumeration order, which is the
     * order every dispatch loop visits them.
     */
    private ArrayList<String> activityClasses = null;
    
    private static AgentDispatcher instance = null;

    private AgentDispatcher() {
    	activity = UnityPlayer.currentActivity;
    	activityClasses = new ArrayList<String>();
    	// collects Activity classes
    	try {
    		// Scans the app's dex entries for classes under com.evvivan. ending in .NPActivity.
    		// Any failure, including a null activity, leaves the list empty, and then only the
    		// built-in fallbacks below run.
    		DexFile dx = new DexFile(activity.getPackageCodePath());
			Enumeration<?> en = dx.entries();
			for (; en.hasMoreElements();) {
				String s = (String) en.nextElement();
				if ((s != null) && s.startsWith("com.evvivan.") && s.endsWith("." + ACTIVITY_CLASS_NAME)) {
					activityClasses.add(s);
				}
			}
			dx.close();
    	} catch (Exception e1) {
			e1.printStackTrace();
		}
    }

    /**
     * Created lazily on the first call from any caller, so UnityPlayer.currentActivity must
     * already be set by then for the scan and the later resource lookups to work.
     */
    public static AgentDispatcher getInstance() {
        if (instance == null) {
        	instance = new AgentDispatcher();
        }
		return instance;
	}

    /**
     * Each agent's static onCreate(Bundle) receives the bundle as is, which is null on a fresh
     * start.
     */
    public void dispatchCreate(Bundle savedInstanceState) {
    	if (activityClasses.size() > 0) {
    		for (String className : activityClasses) {
    			dispatchCreateTo(className, savedInstanceState);
    		}
    	} else {
    		return;
    	}
    }

    public void dispatchResume(Intent intent) {
		// intentHandled is set on the first call and never cleared, so only the first resume in
		// the process reaches the agents and the fallbacks; later intents arrive only through
		// dispatchNewIntent.
		if (intentHandled) {
			return;
		}
		intentHandled = true;
    	handleResume(intent);
    }
 
    public void dispatchPause(Intent intent) {
    	if (activityClasses.size() > 0) {
    		for (String className : activityClasses) {
    			dispatchPauseTo(className, intent);
    		}
    	} else {
    		return;
    	}
    }
    
    public void dispatchNewIntent(Intent intent) {
    	// Unlike dispatchResume, this is not gated by intentHandled, so each new intent is
    	// forwarded.
    	handleResume(intent);
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
    	// lookup the resolver
    	boolean dispatched = false;
    	String rcResolver = null;
    	try {
    		// For request code 19764 this reads the string resource NP_RC_19764; its value is used
    		// as a package name that gets .NPActivity appended. Any exception from the lookup
    		// leaves rcResolver null.
    		rcResolver = activity.getString(ResourceLookup.getResourceId("NP_RC_" + String.valueOf(requestCode), "string"));
    	} catch (Exception e) {
    	}
    	if (rcResolver != null) {
    		if (forwardActivityResult(rcResolver + "." + ACTIVITY_CLASS_NAME, requestCode, resultCode, intent)) {
    			dispatched = true; 
    		}
    	}
    	// A resolved agent that handled the result stops here; otherwise the fixed request codes
    	// below still get a chance.
    	if (dispatched) {
    		return;
    	}
    	// Codes with a fallback game object send a Unity message only when the agent class or its
    	// onActivityResult is missing or throws. The SMART codes always send a message, and
    	// unknown codes are dropped.
    	switch (requestCode) {
    		case REQUEST_BRUSMEDIA_OFFERWALL:
    			forwardActivityResult(BRUSMEDIA_OFFERWALL_ACTIVITY, requestCode, resultCode, intent);
    			break;
    		case REQUEST_LOTARIS_IAC:
    			forwardActivityResult(LOTARIS_IAC_ACTIVITY, requestCode, resultCode, intent);
    			break;
    		case REQUEST_GPGS_1:
    		case REQUEST_GPGS_2:
    		case REQUEST_GPGS_3:
    		case REQUEST_GPGS_4:
    		case REQUEST_GPGS_5:
    		case REQUEST_GPGS_6:
    			forwardActivityResult(GOOGLE_GPGS_ACTIVITY, requestCode, resultCode, intent);
    			break;
    		case REQUEST_GOOGLE_IAB:
    			if (!forwardActivityResult(GOOGLE_IAB_ACTIVITY, requestCode, resultCode, intent)) {
	        		sendActivityResultMessage(GOOGLE_IAB_AGENT, ON_ACTIVITY_RESULT, requestCode, resultCode, intent);
    			}
    			break;
    		case REQUEST_FACEBOOK:
    			if (!forwardActivityResult(FACEBOOK_ACTIVITY, requestCode, resultCode, intent)) {
	    			sendActivityResultMessage(FACEBOOK_SNS_AGENT, ON_ACTIVITY_RESULT, requestCode, resultCode, intent);
    			}
    			break;
    		case REQUEST_SAMSUNG_IAP:
    		case REQUEST_SAMSUNG_IAP_ALT:
    			if (!forwardActivityResult(SAMSUNG_IAP_ACTIVITY, requestCode, resultCode, intent)) {
    				sendActivityResultMessage(SAMSUNG_IAP_AGENT, ON_ACTIVITY_RESULT, requestCode, resultCode, intent);
    			}
    			break;
    		case REQUEST_SMART_IAP:
    		case REQUEST_SMART_IAP_ALT:
    			sendActivityResultMessage(SMART_IAP_AGENT, ON_ACTIVITY_RESULT, requestCode, resultCode, intent);
    			break;
    		default:
    			break;
    	}
    }

    public void dispatchStart() {
    	if (activityClasses.size() > 0) {
    		for (String className : activityClasses) {
    			dispatchStartTo(className);
    		}
    	} else {
    		return;
    	}
    }

    public void dispatchStop() {
    	if (activityClasses.size() > 0) {
    		for (String className : activityClasses) {
    			dispatchStopTo(className);
    		}
    	} else {
    		return;
    	}
    }

    public boolean dispatchBackPressed() {
    	// Starts true, so an empty class list leaves default back handling on.
    	boolean result = true;
    	if (activityClasses.size() > 0) {
    		for (String className : activityClasses) {
    			// once an agent consumed the event, the rest are not asked
    			result = result && dispatchBackPressedTo(className);
    		}
    	}
    	return result;
    }

    public void dispatchDestroy() {
    	if (activityClasses.size() > 0) {
    		for (String className : activityClasses) {
    			dispatchDestroyTo(className);
    		}
    	} else {
    		return;
    	}
    }

    /* -------- private -------- */
    private static boolean classExists(String className) {
    	// Class.forName also initializes the class when it is found; only ClassNotFoundException
    	// counts as absent.
    	try {
    		Class.forName(className);
    	} catch (ClassNotFoundException e) {
    		return false;
    	}
    	return true;
    }

    private static void sendUnityMessage(String go, String method, String params) {
    	if (params == null) {
    		params = "";
    	}
    	UnityPlayer.UnitySendMessage(go, method, params);
    }
    
    private static void sendActivityResultMessage(String go, String method, int requestCode, int resultCode, Intent data) {
		// Without data the payload ends with the separator and nothing after it, e.g.
		// 19764|||-1|||.
		if (data == null) {
			String params = String.valueOf(requestCode) + SEPARATOR + String.valueOf(resultCode) + SEPARATOR;
    		sendUnityMessage(go, method, params);
		}
		else {
	    	Parcel parcel = null;
	    	try {
	        	parcel = Parcel.obtain();
	        	if (parcel != null) {
	        		// The intent is written into the parcel, marshalled to bytes and encoded to
	        		// text; a null at either step means no message is sent.
	        		parcel.writeValue(data);
	        		byte[] bytes = parcel.marshall();
	        		if (bytes != null) {
	        			String encoded = ParcelEncoder.encode(bytes);
	        			if (encoded != null) {
	        				String params = String.valueOf(requestCode) + SEPARATOR + String.valueOf(resultCode) + SEPARATOR + encoded;
	        	    		sendUnityMessage(go, method, params);
	        			}
	        		}
				}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	} finally {
	        	// The parcel goes back to the pool even when encoding or sending throws.
	        	if (parcel != null) {
	        		parcel.recycle();
	        	}
	    	}
		}
    }

    /**
     * Returns whatever the static method returns. This is null for void methods and for any
     * failure, since all exceptions are swallowed.
     */
    private static Object invokeStaticNoArg(String className, String methodName) {
        if (className == null || methodName == null) {
            return null;
        }
        Object result = null;
        Class<?> clz = null;
        try {
            clz = Class.forName(className);
            if (clz != null) {
                Method m = clz.getMethod(methodName);
                if (m != null) {
                    result = m.invoke(null);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
    
    private static void invokeStaticWithIntent(String className, String methodName, Intent intent) {
        if (className == null || methodName == null) {
            return;
        }
        Class<?> clz = null;
        try {
            clz = Class.forName(className);
            if (clz != null) {
                // getMethod matches only a public method with exactly one Intent parameter, so a
                // method declared with another parameter type is silently skipped.
                Method m = clz.getMethod(methodName, android.content.Intent.class);
                if (m != null) {
                    m.invoke(null, intent);
                }
            }
        } catch (Exception e) {
        }
    }
    
    private static void invokeStaticWithBundle(String className, String methodName, Bundle savedInstanceState) {
        if (className == null || methodName == null) {
            return;
        }
        Class<?> clz = null;
        try {
            clz = Class.forName(className);
            if (clz != null) {
                // Same lookup as invokeStaticWithIntent, but for a single Bundle parameter.
                Method m = clz.getMethod(methodName, android.os.Bundle.class);
                if (m != null) {
                    m.invoke(null, savedInstanceState);
                }
            }
        } catch (Exception e) {
        }
    }
    
    // return true if found the activity
    private static boolean forwardActivityResult(String className, int requestCode, int resultCode, Intent intent) {
    	if (className == null) {
    		return false;
    	}
    	boolean result = false;
    	Class<?> clz = null;
    	try {
			clz = Class.forName(className);
			if (clz != null) {
    			Method m = clz.getMethod(ON_ACTIVITY_RESULT, new Class[]{int.class, int.class, Intent.class});
    			if (m!= null) {
    				m.invoke(null, requestCode, resultCode, intent);
    			}
    			// result becomes true only after invoke returns, so a missing class, a missing
    			// (int, int, Intent) method or an exception thrown by the agent all yield false
    			// and let the caller fall back.
    			result = true;
    		}
		} catch (Exception e) {
		}
		return result;
    }

    private static void dispatchCreateTo(String className, Bundle savedInstanceState) {
    	invokeStaticWithBundle(className, ON_CREATE, savedInstanceState);
    }
    
    private static void dispatchResumeTo(String className, Intent intent) {
    	invokeStaticWithIntent(className, ON_RESUME, intent);
    }
    
    private static void dispatchPauseTo(String className, Intent intent) {
    	invokeStaticWithIntent(className, ON_PAUSE, intent);
    }
    
    private static void dispatchStartTo(String className) {
    	invokeStaticNoArg(className, ON_START);
    }
    
    private static void dispatchStopTo(String className) {
    	invokeStaticNoArg(className, ON_STOP);
    }
    
    private static void dispatchDestroyTo(String className) {
    	invokeStaticNoArg(className, ON_DESTROY);
    }
    
    private static boolean dispatchBackPressedTo(String className) {
    	// An agent returning true has consumed the press, which maps to false here; a missing
    	// method yields null and counts as not consumed.
    	Boolean result = (Boolean)invokeStaticNoArg(className, ON_BACK_PRESSED);
    	return result != null ? !result : true;
    }
    
    /**
     * Runs for the first resume and for every new intent. After the agent loop come three
     * fallbacks for plugins that have no scanned NPActivity.
     */
    private void handleResume(Intent intent) {
    	if (activityClasses.size() > 0) {
    		for (String className : activityClasses) {
    			dispatchResumeTo(className, intent);
    		}
    	}
        // Track with AdX
    	if (classExists("com.evvivan.u3d.plugins.adx.d") && !activityClasses.contains("com.evvivan.u3d.plugins.adx." + ACTIVITY_CLASS_NAME)) {
    		sendUnityMessage(ADX_ANALYTICS_AGENT, ON_RESUME, "");
    	}
    	// pass the intent data to the Facebook agent
    	if (classExists("com.evvivan.u3d.plugins.facebook.k") && !activityClasses.contains("com.evvivan.u3d.plugins.facebook." + ACTIVITY_CLASS_NAME)) {
    		String result = "";
    		if (intent != null) {
	    		Uri uri = intent.getData();
	    		if (uri != null) {
	    			result = uri.toString();
	    		}
    		}
			sendUnityMessage(FACEBOOK_SNS_AGENT, ON_RESUME, result);
    	}
    	// lookup native notification
    	if (intent != null) {
    		// Only intents carrying a notifyId string extra are passed to ResultActivity.process,
    		// and only when no notification NPActivity was scanned.
    		if (intent.getStringExtra("notifyId") != null && !activityClasses.contains("com.evvivan.u3d.plugins.nativetools.notification." + ACTIVITY_CLASS_NAME)) {
    			invokeStaticWithIntent("com.evvivan.u3d.plugins.nativetools.notification.ResultActivity", "process", intent);
    		}
    	}
    }

}
