/*
 * Stand-in for the support library's android.support.v4.app.ActivityCompat, which Maven Central
 * does not serve: only the members the app calls, handing on to the framework. As in the
 * library, it extends ContextCompat, which gives it checkSelfPermission.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
	public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		// Unlike the library, no fallback below API 23.
		activity.requestPermissions(permissions, requestCode);
	}

	public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
		return activity.shouldShowRequestPermissionRationale(permission);
	}
}
