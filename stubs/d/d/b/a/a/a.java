// Stand-in for the ads SDK's error of a full-screen ad (obfuscated name d.d.b.a.a.a). No network, no real ads.
package d.d.b.a.a;

public class a {
}
