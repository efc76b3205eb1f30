// Stand-in for the ads SDK's logging helper (obfuscated name c.v.t).
package c.v;

import android.util.Log;

public class t {
    public static void N4(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
