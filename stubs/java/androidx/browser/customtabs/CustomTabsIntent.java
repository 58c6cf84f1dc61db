// Stand-in for androidx.browser.customtabs.CustomTabsIntent (androidx is not served): opens the uri with an ACTION_VIEW intent.
package androidx.browser.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class CustomTabsIntent {
    public final Intent intent;

    CustomTabsIntent(Intent intent) {
        this.intent = intent;
    }

    public void launchUrl(Context context, Uri url) {
        intent.setData(url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static final class Builder {
        public CustomTabsIntent build() {
            // A plain ACTION_VIEW intent without the Custom Tabs extras that the library's builder
            // adds.
            return new CustomTabsIntent(new Intent(Intent.ACTION_VIEW));
        }
    }
}
