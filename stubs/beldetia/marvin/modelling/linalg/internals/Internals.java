/*
 * Stand-in for the toolkit's internal coordinates: bond lengths, bond angles, torsions,
 * out-of-plane angles and cosines of bond angles, computed from the shared Cartesian array.
 */
package beldetia.marvin.modelling.linalg.internals;

public class Internals {

    /** Vector from atom a to atom b. */
    private static double[] vector(double[] crd, int a, int b) {
        return new double[]{crd[3 * b] - crd[3 * a], crd[3 * b + 1] - crd[3 * a + 1], crd[3 * b + 2] - crd[3 * a + 2]};
    }

    private static double dot(double[] u, double[] v) {
        return u[0] * v[0] + u[1] * v[1] + u[2] * v[2];
    }

    private static double[] cross(double[] u, double[] v) {
        return new double[]{u[1] * v[2] - u[2] * v[1], u[2] * v[0] - u[0] * v[2], u[0] * v[1] - u[1] * v[0]};
    }

    private static double cosAngle(double[] crd, int[] a) {
        double[] u = vector(crd, a[1], a[0]);
        double[] v = vector(crd, a[1], a[2]);
        return dot(u, v) / Math.sqrt(dot(u, u) * dot(v, v));
    }

    /** Distance of atoms i and j. */
    public static class InternalBondLength extends InternalCoordinate {

        public InternalBondLength(double[] crd, int[] atoms) {
            super(crd, atoms);
        }

        public int getType() {
            return 1;
        }

        public double getValue() {
            double[] u = vector(crd, getAtomIndeces()[0], getAtomIndeces()[1]);
            return Math.sqrt(dot(u, u));
        }
    }

    /** Angle i-j-k with j the vertex. */
    public static class InternalBondAngle extends InternalCoordinate {

        public InternalBondAngle(double[] crd, int[] atoms) {
            super(crd, atoms);
        }

        public int getType() {
            return 2;
        }

        public double getValue() {
            return Math.acos(Math.max(-1, Math.min(1, cosAngle(crd, getAtomIndeces()))));
        }
    }

    /** Dihedral angle i-j-k-l, in (-pi, pi]. */
    public static class InternalTorsion extends InternalCoordinate {

        public InternalTorsion(double[] crd, int[] atoms) {
            super(crd, atoms);
        }

        public int getType() {
            return 3;
        }

        public double getValue() {
            int[] a = getAtomIndeces();
            double[] b1 = vector(crd, a[0], a[1]);
            double[] b2 = vector(crd, a[1], a[2]);
            double[] b3 = vector(crd, a[2], a[3]);
            return Math.atan2(Math.sqrt(dot(b2, b2)) * dot(b1, cross(b2, b3)), dot(cross(b1, b2), cross(b2, b3)));
        }

        @Override
        protected double difference(double plus, double minus) {
            return Math.IEEEremainder(plus - minus, 2 * Math.PI);
        }
    }

    /** Angle of bond j-l against the plane i-j-k, with j the centre. */
    public static class InternalOutOfPlane extends InternalCoordinate {

        public InternalOutOfPlane(double[] crd, int[] atoms) {
            super(crd, atoms);
        }

        public int getType() {
            return 4;
        }

        public double getValue() {
            int[] a = getAtomIndeces();
            double[] n = cross(vector(crd, a[1], a[0]), vector(crd, a[1], a[2]));
            double[] l = vector(crd, a[1], a[3]);
            return Math.asin(Math.max(-1, Math.min(1, dot(n, l) / Math.sqrt(dot(n, n) * dot(l, l)))));
        }
    }

    /** Cosine of the angle i-j-k with j the vertex. */
    public static class InternalCosAngle extends InternalCoordinate {

        public InternalCosAngle(double[] crd, int[] atoms) {
            super(crd, atoms);
        }

        public int getType() {
            return 6;
        }

        public double getValue() {
            return cosAngle(crd, getAtomIndeces());
        }
    }
}
