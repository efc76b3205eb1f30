// Stand-in for the ads SDK's full-screen content callback (obfuscated name d.d.b.a.a.j). No network, no real ads.
package d.d.b.a.a;

public abstract class j {
    /** The ad was clicked. */
    public void a() {
    }

    /** The ad was dismissed. */
    public void b() {
    }

    /** The ad failed to show. */
    public void c(a error) {
    }

    /** The ad made an impression. */
    public void d() {
    }

    /** The ad was shown. */
    public void e() {
    }
}
