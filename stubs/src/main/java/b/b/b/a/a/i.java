// Stand-in for the ads SDK's interstitial ad: it keeps the ad unit id and loads or shows no ad.
package b.b.b.a.a;

import android.content.Context;

public final class i {
    public final a a_5 = new a();

    public i(Context context) {
    }

    public void b(String adUnitId) {
        a_5.f = adUnitId;
    }

    public static final class a {
        public String f;
    }
}
