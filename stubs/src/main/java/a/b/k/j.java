// Stand-in for the app-compat activity base that DeskClockActivity and SettingsActivity extend:
// they call nothing on it beyond android.app.Activity.
package a.b.k;

import android.app.Activity;

public class j extends Activity {
}
