// Stand-in for the ads SDK's listener for its initialisation status.
package b.b.b.a.a.u;

public interface c_2 {
    void a(b_2 status);
}
