// Stand-in for the ads SDK's wrapper of a content callback (obfuscated name d.d.b.a.e.a.yq). No network, no real ads.
package d.d.b.a.e.a;

import d.d.b.a.a.j;

public class yq {
    public final j callback;

    public yq(j callback) {
        this.callback = callback;
    }
}
