/*
 * Orders Integer ARGB colors by their alpha byte alone, ascending; the unsigned shift yields
 * 0..255, and equal alphas compare as 0.
 */
package unnamed;

import java.util.Comparator;

final class AlphaComparator implements Comparator {

    public final int compare ( final Object _obj1, final Object _obj2 ) {
        final int alpha1, alpha2;

        alpha1 = ((Integer) _obj1).intValue() >>> 24;
        alpha2 = ((Integer) _obj2).intValue() >>> 24;

        if (alpha1 < alpha2) {
            return -1;
        } else if (alpha1 > alpha2) {
            return 1;
        }

        return 0;
    }
}
