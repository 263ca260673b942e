/*
 * Stand-in for the toolkit's JLinAlg; plain loops do the vector arithmetic.
 */
package beldetia.marvin.modelling.linalg;

public class JLinAlg {

    /** @return a new array holding v times s */
    public static double[] VectScale(double[] v, double s) {
        double[] r = new double[v.length];
        for (int i = 0; i < v.length; i++) {
            r[i] = v[i] * s;
        }
        return r;
    }

    /** c[cOff+i] = a[aOff+i] + b[bOff+i] for i below n. */
    public static void VectAdd(int n, double[] a, int aOff, double[] b, int bOff, double[] c, int cOff) {
        for (int i = 0; i < n; i++) {
            c[cOff + i] = a[aOff + i] + b[bOff + i];
        }
    }

    /** c = a + b, element by element. */
    public static void VectAdd(double[] a, double[] b, double[] c) {
        VectAdd(a.length, a, 0, b, 0, c, 0);
    }
}
