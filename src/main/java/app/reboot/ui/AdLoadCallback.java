package app.reboot.ui;

import android.os.RemoteException;

import com.jallevio.rebootmetrial.MainActivity;

import d.d.b.a.e.a.a30;
import d.d.b.a.e.a.rr;
import d.d.b.a.e.a.yq;

/**
 * Body only clears keepAppOpen on the activity; any exception is swallowed, so this override never
 * throws.
 */
public class AdLoadCallback extends d.d.b.a.a.y.b_2 {
    public final MainActivity activity;
    public AdLoadCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(d.d.b.a.a.k loadAdError) {
        try {
            activity.keepAppOpen = false;
        } catch (Exception e) {}
    }

    @Override
    public void b(Object object) {
        // The cast expects a d.d.b.a.a.y.a; a mismatch throws ClassCastException, which the outer
        // catch swallows.
        d.d.b.a.a.y.a ad = (d.d.b.a.a.y.a) object;
        try {
            AdListenerAdapter contentCallback = new AdListenerAdapter(this);
            a30 adImpl = (a30) ad;
            try {
                rr callbackHolder = adImpl.c_4;
                // The listener is attached only when the holder exists; the ad is shown either
                // way.
                if (callbackHolder != null) {
                    callbackHolder.I0(new yq(contentCallback));
                }
            } catch (RemoteException e) {
                c.v.t.N4("#007 Could not call remote method.", e);
            }
            ad.b(activity);
        } catch (Exception e) {}
    }
}
