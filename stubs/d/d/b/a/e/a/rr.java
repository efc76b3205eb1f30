// Stand-in for the ads SDK's remote interstitial interface (obfuscated name d.d.b.a.e.a.rr). No network, no real ads.
package d.d.b.a.e.a;

import android.os.RemoteException;

public class rr {
    public yq contentCallback;

    /** Sets the content callback of the ad. */
    public void I0(yq callback) throws RemoteException {
        this.contentCallback = callback;
    }
}
