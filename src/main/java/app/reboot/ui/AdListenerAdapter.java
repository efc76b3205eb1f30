/*
 * Clears the host activity's pickingImage flag from three of the overridden superclass callbacks
 * (a, b and c), while d and e do nothing. Each reset swallows any exception, such as one from a
 * null activity.
 */
package app.reboot.ui;

public class AdListenerAdapter extends d.d.b.a.a.j {
    public final AdLoadCallback host;

    public AdListenerAdapter(AdLoadCallback host) {
        this.host = host;
    }

    @Override
    public void d() {
    }

    @Override
    public void e() {
    }

    @Override
    public void a() {
        try {
            this.host.activity.pickingImage = false;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void c(d.d.b.a.a.a loadAdError) {
        try {
            this.host.activity.pickingImage = false;
        } catch (Exception ignore) {
        }
    }

    @Override
    public void b() {
        try {
            this.host.activity.pickingImage = false;
        } catch (Exception ignore) {
        }
    }
}
