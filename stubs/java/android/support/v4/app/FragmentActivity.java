// Stand-in for the old support library's FragmentActivity (com.android.support is not served): an empty class,
// only so that javac can resolve Glide 3's with(...) overloads.
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
