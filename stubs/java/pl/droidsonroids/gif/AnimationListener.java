// Stand-in for android-gif-drawable's AnimationListener (its native decoder cannot load in the JVM host).
package pl.droidsonroids.gif;

public interface AnimationListener {
    void onAnimationCompleted(int loopNumber);
}
