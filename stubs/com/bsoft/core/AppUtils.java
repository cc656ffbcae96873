// Stand-in for the maker's app utilities (com.bsoft.core, not served here): opens a store page.
package com.bsoft.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppUtils {
    /** Starts an ACTION_VIEW intent for the store page of the package. */
    public static void openAppPage(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
