package de.galnonia.colorized.trial;

import android.graphics.Bitmap;

/**
 * Singleton that keeps the cached bitmaps and a few status values.
 */
public final class ImageCache
{

	/**
	 * Created eagerly, so one shared instance exists from class load onwards. The accessors are
	 * not synchronized.
	 */
	private static final ImageCache instance = new ImageCache();

	/**
	 * Returns the only instance of this class.
	 */
	public static ImageCache getInstance() {
		return instance;
	}

	/**
	 * Private constructor for singleton.
	 */
	private ImageCache() {
		// nothing to do here
	}

	/**
	 * Bitmaps given to this cache are recycled by the recycle methods. Callers must not draw them
	 * afterwards.
	 */
	private Bitmap backgroundBitmap = null;
	private Bitmap foregroundBitmap = null;
	private String foregroundName = null;
	/**
	 * Null until DeviceIdentityTask derives an id.
	 */
	private String deviceId = null;
	private String accountName;
	/**
	 * version name of the app, set at start-up.
	 */
	private String versionName = "";

	/**
	 * @return the backgroundBitmap
	 */
	public final Bitmap getBackgroundBitmap() {
		return backgroundBitmap;
	}

	/**
	 * @return the foregroundBitmap
	 */
	public final Bitmap getForegroundBitmap() {
		return foregroundBitmap;
	}

	/**
	 * @return the foregroundName
	 */
	public final String getForegroundName() {
		return foregroundName;
	}

	/**
	 * Recycles the cached background Bitmap and discards it.
	 */
	public final void recycleBackground() {

		// Once the field is null, further calls do nothing.
		if (backgroundBitmap != null) {
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}
	}

	/**
	 * @param backgroundBitmap the backgroundBitmap to set
	 */
	public final void setBackgroundBitmap(final Bitmap backgroundBitmap) {
		// Does not recycle the previous bitmap. CacheHelper calls recycleBackground first.
		this.backgroundBitmap = backgroundBitmap;
	}

	/**
	 * @param foregroundBitmap the foregroundBitmap to set
	 */
	public final void setForegroundBitmap(final Bitmap foregroundBitmap) {
		this.foregroundBitmap = foregroundBitmap;
	}

	/**
	 * @param foregroundName the foregroundName to set
	 */
	public final void setForegroundName(final String foregroundName) {
		this.foregroundName = foregroundName;
	}

	/**
	 * @return the deviceId
	 */
	public final String getDeviceId() {
		return deviceId;
	}

	/**
	 * @param deviceId the deviceId to set
	 */
	public final void setDeviceId(final String deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * @param accountName the accountName to set
	 */
	public final void setAccountName(final String accountName) {
		this.accountName = accountName;
	}

	/**
	 * @param versionName the versionName to set
	 */
	public final void setVersionName(final String versionName) {
		// Null is stored as "", so versionName is never null.
		this.versionName = (versionName == null ? "" : versionName);
	}

	/**
	 * Recycles the cached foreground Bitmap and discards it.
	 */
	public final void recycleForeground() {

		if (foregroundBitmap != null) {
			foregroundBitmap.recycle();
			foregroundBitmap = null;
		}
	}

	/**
	 * @return the accountName
	 */
	public final String getAccountName() {
		return accountName;
	}
}
