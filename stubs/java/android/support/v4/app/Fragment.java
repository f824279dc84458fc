// Stand-in for the old support library's Fragment (com.android.support is not served): an empty class, only so
// that arouter-compiler and javac (Glide 3's with(...) overloads) can resolve the type.
package android.support.v4.app;

public class Fragment {
}
