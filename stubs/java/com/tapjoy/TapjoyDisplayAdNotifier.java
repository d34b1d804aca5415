package com.tapjoy;

import android.view.View;

/**
 * Stand-in for the Tapjoy SDK's banner callback.
 */
public interface TapjoyDisplayAdNotifier {
	void getDisplayAdResponse(View adView);

	void getDisplayAdResponseFailed(String error);
}
