/*
 * Stand-in for the toolkit's InternalCoordinate: one internal coordinate over a Cartesian array
 * shared with its coordinate system; central differences of its value give its B-matrix line.
 */
package beldetia.marvin.modelling.linalg.internals;

public abstract class InternalCoordinate {

    private static final double STEP = 1e-6;
    protected final double[] crd;
    private final int[] atoms;

    protected InternalCoordinate(double[] crd, int[] atoms) {
        this.crd = crd;
        this.atoms = atoms;
    }

    /** The coordinate's own array: reordering it reorders the coordinate. */
    public int[] getAtomIndeces() {
        return atoms;
    }

    public double[] getCartesianCoordinates() {
        return crd;
    }

    /**
     * @return 1 bond length, 2 bond angle, 3 torsion, 4 out-of-plane angle, 6 cosine of a bond angle
     */
    public abstract int getType();

    /** Length in Angstrom, angles in radians. */
    public abstract double getValue();

    /** Change of the value between two nearby points; a periodic coordinate wraps it. */
    protected double difference(double plus, double minus) {
        return plus - minus;
    }

    /** Derivatives of the value by x, y and z of each atom, in getAtomIndeces() order. */
    public BMatrixLine getBMatrixLine() {
        double[] line = new double[3 * atoms.length];
        for (int i = 0; i < line.length; i++) {
            int c = 3 * atoms[i / 3] + i % 3;
            double keep = crd[c];
            crd[c] = keep + STEP;
            double plus = getValue();
            crd[c] = keep - STEP;
            double minus = getValue();
            crd[c] = keep;
            line[i] = difference(plus, minus) / (2 * STEP);
        }
        return new BMatrixLine(line);
    }

    public static class BMatrixLine {

        private final double[] line;

        public BMatrixLine(double[] line) {
            this.line = line;
        }

        public double[] getLineArray() {
            return line;
        }
    }
}
