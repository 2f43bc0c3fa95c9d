/*
 * Stand-in for Facebook's Unity SDK activity (com.facebook.unity.FBUnityPlayerActivity): a plain Unity activity.
 */
package com.facebook.unity;

import com.unity3d.player.UnityPlayerNativeActivity;

public class FBUnityPlayerActivity extends UnityPlayerNativeActivity {
}
