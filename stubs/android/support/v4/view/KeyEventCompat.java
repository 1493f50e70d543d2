/*
 * Stand-in for support-v4's KeyEventCompat, which support-v4 28.0.0 no longer has. The slider's
 * ViewPagerEx calls these two methods; both hand on to KeyEvent's own.
 */
package android.support.v4.view;

import android.view.KeyEvent;

public final class KeyEventCompat {

    public static boolean hasNoModifiers(KeyEvent event) {
        return event.hasNoModifiers();
    }

    public static boolean hasModifiers(KeyEvent event, int modifiers) {
        return event.hasModifiers(modifiers);
    }
}
