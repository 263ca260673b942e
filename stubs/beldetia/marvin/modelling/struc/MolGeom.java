/*
 * Stand-in for the toolkit's MolGeom; System.arraycopy does the work.
 */
package beldetia.marvin.modelling.struc;

public class MolGeom {

    /** Copies all of from into the start of to. */
    public static void arrayCopy(double[] from, double[] to) {
        System.arraycopy(from, 0, to, 0, from.length);
    }
}
