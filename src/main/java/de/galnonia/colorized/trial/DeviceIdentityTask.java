/*
 * Builds a device ID from the Android ID, the first com.google account name and the Wi-Fi MAC
 * address, in that order. A non-empty result becomes a name-based UUID, uppercased without dashes,
 * and is stored with the account name in the ImageCache singleton. Product IDs from the decoded
 * built-in keys are then saved through PurchaseStore if its stored set lacks any of them.
 */
package de.galnonia.colorized.trial;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import de.galnonia.colorized.ColorizedApplication;
import de.galnonia.colorized.StartupActivity;
import de.galnonia.colorized.billing.HashUtil;
import de.galnonia.colorized.billing.PurchaseStore;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public final class DeviceIdentityTask extends StepThread
{

	public DeviceIdentityTask(final StartupActivity owner) {

		super(owner, 10);
	}

	@Override
	protected int getStepLimit() {
		return 1;
	}

	@Override
	protected void doStep() {

		final StringBuilder sb = new StringBuilder();

		// first entry: Android ID
		final String androidId = Settings.Secure.getString(getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId != null && !"9774d56d682e549c".equals(androidId)) { // this specific ANDROID_ID is skipped
			sb.append(androidId);
		}

		// second entry: Google account name
		String accountName = "";
		final AccountManager accountManager = AccountManager.get(getApplication());
		// Only the first com.google account is used; with none, an empty name is appended.
		final Account[] accountsByType = accountManager.getAccountsByType("com.google");
		if (accountsByType.length > 0) {
			accountName = accountsByType[0].name;
		}

		sb.append(accountName);

		// third entry: Wifi MAC address - needs permission in Manifest
		final Object wifiManagerObject = getApplication().getSystemService(Context.WIFI_SERVICE);
		String wifiMac = null;
		if (wifiManagerObject instanceof WifiManager) {
			final WifiManager wifiManager = (WifiManager) wifiManagerObject;
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				wifiMac = wifiInfo.getMacAddress();
			}
		}
		sb.append(wifiMac != null ? wifiMac : "");

		// If all three sources are empty, no ID is set and the product IDs are left untouched.
		if (sb.toString().length() > 0) {

			// nameUUIDFromBytes gives an MD5-based UUID, so the same inputs always yield the same
			// 32 hex characters once the four dashes are removed.
			final String stringId = UUID.nameUUIDFromBytes(sb.toString().getBytes()).toString();
			final String deviceId = stringId.replace("-", "").toUpperCase();

			final ImageCache imageCache = ImageCache.getInstance();

			imageCache.setDeviceId(deviceId);
			imageCache.setAccountName(accountName);

			final ColorizedApplication application = getApplication();
			final String[] staticKeys = new String[0];
			final Set productIds = new HashSet();
			addDefaultKeys(application, productIds);
			addKeys(application, productIds, staticKeys);

			// Storing happens only when some collected ID is missing from the saved set; extra
			// saved IDs never cause a rewrite.
			if (!PurchaseStore.loadProductIds(application).containsAll(productIds)) {
				PurchaseStore.storeProductIds(application, productIds);
			}
		}
	}

	private final static String[] keys = new String[] {
			"CgEABF9dSR8MXgoDGQ",
			"BRUaFFtDTixFQ14VHh8",
			"Dh0HGBRVQxg",
			"DhgbB19dXF0PHBs",
	};

	/**
	 * Each key goes through HashUtil.decodeKey with the context; the raw strings are never added.
	 */
	public static final void addDefaultKeys(final Context paramContext, final Collection paramCollection) {
		addKeys(paramContext, paramCollection, keys);
	}

	/**
	 * Adds HashUtil.decodeKey of each string, in order, to the collection; a null array adds
	 * nothing, and duplicates collapse when the collection is a set.
	 */
	public static final void addKeys(final Context paramContext,
			final Collection paramCollection, final String preCrypt[]) {
		if (preCrypt != null) {
			for (final String item : preCrypt) {
				paramCollection.add(HashUtil.decodeKey(paramContext, item));
			}
		}
	}

}
