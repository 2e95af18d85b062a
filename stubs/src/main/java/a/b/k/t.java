// Stand-in for two outside helpers: the ads SDK start (t0), a plain stand-in that loads no ads,
// and the font loader (B0), which hands the work to the framework's Resources.getFont.
package a.b.k;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;

import b.b.b.a.a.u.b_2;
import b.b.b.a.a.u.c_2;

public final class t {
    public static void t0(Context context, c_2 listener) {
        listener.a(new b_2());
    }

    public static Typeface B0(Context context, int id, TypedValue value, int style, Object callback, Handler handler, boolean isRequestFromLayoutInflator) {
        return context.getResources().getFont(id);
    }
}
