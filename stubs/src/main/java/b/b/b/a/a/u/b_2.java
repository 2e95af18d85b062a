// Stand-in for the ads SDK's initialisation status; the stand-in SDK starts nothing.
package b.b.b.a.a.u;

public final class b_2 {
}
