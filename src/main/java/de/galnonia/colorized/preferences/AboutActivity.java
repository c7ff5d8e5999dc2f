/*
 * Builds the about screen: it reads the version history and license text from the app's assets and
 * shows them under the app title. Only when a key decoded through HashUtil equals the cached
 * account name does it also show a line of usage figures taken from PurchaseStore. An asset that
 * cannot be read shows as empty text, so the screen still opens.
 */
package de.galnonia.colorized.preferences;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.widget.TextView;

import de.galnonia.colorized.AppConstants;
import de.galnonia.colorized.R;
import de.galnonia.colorized.billing.HashUtil;
import de.galnonia.colorized.billing.PurchaseStore;
import de.galnonia.colorized.support.IoUtils;
import de.galnonia.colorized.trial.DateRange;
import de.galnonia.colorized.trial.ImageCache;

import java.io.IOException;
import java.io.InputStream;

public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both texts are read before the layout is set, and a read failure gives "" instead of an
        // exception.
        String versionHistory = readAsset("readme/VersionHistory.txt");
        String license = readAsset("readme/LICENSE.txt");

        setContentView(R.layout.about);
        ((TextView) findViewById(R.id.titleTextView)).setText(AppConstants.appTitle);
        ((TextView) findViewById(R.id.versionTextView)).setText(versionHistory);
        ((TextView) findViewById(R.id.licenseTextView)).setText(license);

        ImageCache cache = ImageCache.getInstance();
        // The decoded key is the receiver of equals, so a null account name from ImageCache simply
        // gives false.
        boolean devMode = HashUtil.decodeKey(this, "CRoQAl9OXF0PGRUDGRFuAAAAAAAAQwIGAQECAQk").equals(cache.getAccountName());
        if (devMode) {
            TextView devInfo = (TextView) findViewById(R.id.devInfoTextView);
            StringBuilder builder = new StringBuilder();

            DateRange range = PurchaseStore.syncTimestamps(this, false);
            // The range's start gives the days in use, and its end is printed as a count of uses
            // rather than as a date.
            builder.append("In usage for ").append(range.daysSinceStart()).append(" days.\n");
            builder.append("Used ").append(range.getEnd()).append(" times.\n");

            devInfo.setText(builder.toString());
        }
    }

    /**
     * Returns the whole asset as one string via IoUtils, or "" when opening or reading throws
     * IOException, so callers never get null.
     */
    private String readAsset(String fileName) {
        String content = "";

        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(fileName);
            content = IoUtils.readString(inputStream);
        } catch (IOException e) {
        }

        return content;
    }

}
