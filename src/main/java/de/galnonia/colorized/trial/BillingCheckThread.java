/*
 * Single-step startup thread, costing 10 progress, that restores purchase transactions when the
 * last restore is over five days old, or once after the app's version code changes. The restore
 * goes through a BillingService and runs only if the service reports that billing is supported.
 */
package de.galnonia.colorized.trial;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import de.galnonia.colorized.StartupActivity;
import de.galnonia.colorized.billing.PurchaseStore;
import de.galnonia.colorized.billing.service.BillingService;

/**
 * Wrapper for performing a restore transactions call on the service.
 * 
 */
public final class BillingCheckThread extends StepThread
{

	public BillingCheckThread(final StartupActivity owner) {

		super(owner, 10);
	}

	@Override
	protected int getStepLimit() {
		return 1;
	}

	@Override
	protected void doStep() {

		boolean restore = false;
		final long timeStampNow = System.currentTimeMillis();
		final long lastRestoreMillis = PurchaseStore.getLastRestoreTime(this.getApplication());
		// 5 * 24 * 60 * 60 * 1000 = 432000000 ms, which still fits in an int before it is widened
		// to long.
		if (timeStampNow - 5 * 24 * 60 * 60 * 1000 > lastRestoreMillis) {

			restore = true;
		} else {

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
			final int lastAppVersion = prefs.getInt("lastAppVersion", -1);
			final PackageInfo packageInfo = CacheHelper.getPackageInfo(getApplication());
			// The default -1 makes a first run count as a version change; restore then depends on
			// the commit succeeding.
			if (packageInfo != null && packageInfo.versionCode != lastAppVersion) {

				// remember the new version, restore once after an update
				restore = prefs.edit().putInt("lastAppVersion", packageInfo.versionCode).commit();
			} else {

				restore = false;
			}
		}
		final String message = "current: " + timeStampNow + " last: " + lastRestoreMillis + " --> " + restore;

		if (restore) {

			// restore only if billing is supported
			final BillingService bs = new BillingService();
			bs.attachContext(getApplication());
			if (bs.checkBillingSupported()) {

				bs.restoreTransactions();
			}
		}
	}
}
