package de.galnonia.colorized.trial;

import de.galnonia.colorized.StartupActivity;
import de.galnonia.colorized.billing.PurchaseStore;
import de.galnonia.colorized.pickoutline.PickOutlineAdapter;

/**
 * Loads the image caches and the purchase data in the background.
 */
public final class CachePreloadThread extends StepThread
{

	public CachePreloadThread(final StartupActivity owner) {

		super(owner, 30);
	}

	@Override
	protected int getStepLimit() {
		// 3 steps at cost 30 add 90 to the total pending progress.
		return 3;	// two images + purchases
	}

	@Override
	protected void doStep() {

		// The step number picks the job, in the same order as CacheHelper.refreshCaches.
		switch (getStep()) {

			case 0:
				CacheHelper.loadForeground(getApplication());
				break;
			case 1:
				CacheHelper.loadBackground(getApplication());
				break;
			case 2:
				PickOutlineAdapter.updateFromUsage(PurchaseStore.syncTimestamps(getApplication(), true));
				break;
			default:	// don't do anything here
		}
	}
}
