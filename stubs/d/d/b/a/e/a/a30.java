// Stand-in for the ads SDK's loaded interstitial (obfuscated name d.d.b.a.e.a.a30). No network, no real ads:
// showing it reports shown, then dismissed, to the content callback.
package d.d.b.a.e.a;

import android.app.Activity;

public class a30 extends d.d.b.a.a.y.a {
    public rr c_4 = new rr();

    @Override
    public void b(Activity activity) {
        yq holder = c_4.contentCallback;
        if (holder != null) {
            holder.callback.e();
            holder.callback.b();
        }
    }
}
