package com.evvivan.u3d.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evvivan.u3d.plugins.common.NPUnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The device's and the game's part in the examples: start the game, grant its permissions, print steps. */
class Game {

	static ActivityController<NPUnityPlayerActivity> start(Intent launch) throws Exception {
		Application application = RuntimeEnvironment.getApplication();
		PackageInfo info = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS);
		if (info.requestedPermissions != null)
			shadowOf(application).grantPermissions(info.requestedPermissions);
		return Robolectric.buildActivity(NPUnityPlayerActivity.class, launch).setup();
	}

	static void step(String text) {
		idle();
		System.out.println("-- " + text);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
