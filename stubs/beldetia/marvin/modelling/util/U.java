/*
 * Stand-in for the toolkit's numeric utilities; Double.isFinite does the work.
 */
package beldetia.marvin.modelling.util;

public class U {

    public static boolean isDoubleOK(double d) {
        return Double.isFinite(d);
    }

    /** True when every element is finite. */
    public static boolean isDoubleOK(double[] d) {
        for (double x : d) {
            if (!Double.isFinite(x)) {
                return false;
            }
        }
        return true;
    }
}
