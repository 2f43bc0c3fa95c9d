/*
 * Stand-in for Qualcomm's QCAR (Vuforia) Unity activity (com.qualcomm.QCARUnityPlayer.QCARPlayerNativeActivity): a plain Unity activity.
 */
package com.qualcomm.QCARUnityPlayer;

import com.unity3d.player.UnityPlayerNativeActivity;

public class QCARPlayerNativeActivity extends UnityPlayerNativeActivity {
}
