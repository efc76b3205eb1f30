// Stand-in for the ads SDK's load error (obfuscated name d.d.b.a.a.k). No network, no real ads.
package d.d.b.a.a;

public class k extends a {
}
