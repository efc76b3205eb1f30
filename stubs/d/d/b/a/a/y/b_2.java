// Stand-in for the ads SDK's interstitial load callback (obfuscated name d.d.b.a.a.y.b). No network, no real ads.
package d.d.b.a.a.y;

import d.d.b.a.a.k;

public abstract class b_2 {
    /** The ad failed to load. */
    public void a(k error) {
    }

    /** The ad loaded. */
    public void b(Object ad) {
    }
}
