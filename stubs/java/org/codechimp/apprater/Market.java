// Stand-in for the AppRater library (not served here): where the app is rated.
package org.codechimp.apprater;

import android.content.Context;
import android.net.Uri;

public interface Market {
    Uri getMarketURI(Context context);
}
