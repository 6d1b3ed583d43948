package icepick;

import android.os.Bundle;

/**
 * Stand-in for Icepick (frankiesardo), which no registry here serves. Icepick saves and restores the
 * fields a class marks with @State through code its annotation processor writes; no class of this
 * app marks any, so there is nothing to save or restore.
 */
public final class Icepick {
    private Icepick() {
    }

    public static <T> void saveInstanceState(T target, Bundle state) {
    }

    public static <T> void restoreInstanceState(T target, Bundle state) {
    }
}
