/*
 * Stand-in for the support library's android.support.v4.content.ContextCompat, which Maven
 * Central does not serve: only the member the app calls, handing on to the framework.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
	public static int checkSelfPermission(Context context, String permission) {
		// Unlike the library, this needs API 23.
		return context.checkSelfPermission(permission);
	}
}
