/*
 * Keeps the CPU running while an IntentService handles its work. A caller takes the process-wide
 * partial wake lock with acquireStaticLock before it starts the service. onHandleIntent then
 * releases that lock once doWakefulWork returns or throws. The lock is reference counted, so each
 * acquire needs its own release.
 */
package com.nordadex.lib.messaging;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService that keeps the device awake from acquireStaticLock until doWakefulWork ends.
 */
public abstract class WakefulIntentService extends IntentService {

	private static final String LOCK_NAME = "com.nordadex.lib.messaging.WakefulIntentService";
	private static PowerManager.WakeLock lockStatic = null;

	protected abstract void doWakefulWork(Intent intent);

	public WakefulIntentService(String name) {
		super(name);
	}

	public static void acquireStaticLock(Context context) {
		getLock(context).acquire();
	}

	/**
	 * Synchronized so that concurrent first callers build only one lock; later calls return that
	 * lock whatever context they pass.
	 */
	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
