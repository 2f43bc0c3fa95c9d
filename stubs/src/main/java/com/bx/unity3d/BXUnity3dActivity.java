/*
 * Stand-in for the BX Unity activity (com.bx.unity3d.BXUnity3dActivity): a plain Unity activity.
 */
package com.bx.unity3d;

import com.unity3d.player.UnityPlayerNativeActivity;

public class BXUnity3dActivity extends UnityPlayerNativeActivity {
}
