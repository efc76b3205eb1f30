// Stand-in for the ads SDK's interstitial ad (obfuscated name d.d.b.a.a.y.a). No network, no real ads:
// a load hands back a plain ad after a moment, as a real load would after its request.
package d.d.b.a.a.y;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.d.b.a.e.a.a30;

public abstract class a {
    /** Shows the ad over the activity. */
    public abstract void b(Activity activity);

    /** Loads an interstitial; the callback hears of it on the main thread. */
    public static void load(Context context, b_2 callback) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> callback.b(new a30()), 1000);
    }
}
