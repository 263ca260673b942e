/*
 * Computes the energy of one torsion and its derivatives with respect to the dihedral and its two
 * flanking bond angles, damping the energy as either angle nears a straight line. The three
 * coordinates in comp, the three bMatrixLine slots and the three derivative entries share the same
 * order: dihedral, first angle, second angle. getEnergy runs update, which refreshes energy,
 * derivative and bMatrixLine together, so getDerivative reflects only the most recent getEnergy
 * call. setInternalCoordinates must run before update, because it allocates bMatrixLine.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

public class TorsionComponent extends MMFFComponent {

    private double v1;

    private double v2;

    private double v3;

    /**
     * Index 0 is the dihedral coordinate, and indices 1 and 2 are the coordinates of the two bond
     * angles it spans.
     */
    private InternalCoordinate[] comp = new InternalCoordinate[3];

    private AngleComponent[] aComp;

    private double energy;

    /**
     * Holds dE/d(dihedral), dE/d(first angle) and dE/d(second angle), overwritten in place by each
     * update.
     */
    private double[] derivative = new double[3];

    private double x;

    private double a1;

    private double a2;

    private double f1;

    private double f2;

    // 170 degrees in radians
    private double lowerCutoff = 2.96705972839036;

    /**
	 * @return Returns the v1.
	 */
    public double getV1() {
        return v1;
    }

    /**
	 * @param v1
	 *            The v1 to set.
	 */
    public void setV1(double v1) {
        this.v1 = v1;
    }

    /**
	 * @return Returns the v2.
	 */
    public double getV2() {
        return v2;
    }

    /**
	 * @param v2
	 *            The v2 to set.
	 */
    public void setV2(double v2) {
        this.v2 = v2;
    }

    /**
	 * @return Returns the v3.
	 */
    public double getV3() {
        return v3;
    }

    /**
	 * @param v3
	 *            The v3 to set.
	 */
    public void setV3(double v3) {
        this.v3 = v3;
    }

    @Override
    public InternalCoordinate[] getInternalCoordinates() {
        return comp;
    }

    public void setInternalCoordinates(InternalCoordinate[] coord) {
        this.comp = coord;
        // Three slots are filled during update, from the dihedral and from each angle component's
        // first B-matrix line.
        bMatrixLine = new InternalCoordinate.BMatrixLine[3];
    }

    public void setAngleComponents(AngleComponent[] aComp) {
        this.aComp = aComp;
    }

    private void update() {
        x = comp[0].getValue();
        a1 = aComp[0].angle;
        a2 = aComp[1].angle;
        bMatrixLine[0] = comp[0].getBMatrixLine();
        bMatrixLine[1] = aComp[0].getBMatrixLine()[0];
        bMatrixLine[2] = aComp[1].getBMatrixLine()[0];
        // Each angle's excess over 170 degrees is passed with the 10-degree span left before 180
        // degrees, and a factor below 1 is treated as damping.
        f1 = function.scale(a1 - lowerCutoff, Math.PI - lowerCutoff);
        f2 = function.scale(a2 - lowerCutoff, Math.PI - lowerCutoff);
        energy = function.torsion(v1, v2, v3, x);
        // Total energy is T(x)*f1*f2, so by the product rule the dihedral derivative is
        // T'(x)*f1*f2.
        derivative[0] = function.torsionDer(v1, v2, v3, x) * f1 * f2;
        derivative[1] = 0;
        derivative[2] = 0;
        // The angle terms need the still unscaled torsion energy, so the energy is multiplied by
        // f1*f2 only after both are computed.
        if (f1 < 1 || f2 < 1) {
            if (f1 < 1) derivative[1] = energy * function.scaleGrad(a1 - lowerCutoff, Math.PI - lowerCutoff) * f2;
            if (f2 < 1) derivative[2] = energy * function.scaleGrad(a2 - lowerCutoff, Math.PI - lowerCutoff) * f1;
            energy *= f1 * f2;
        }
    }

    @Override
    public double getEnergy() {
        // Every call recomputes all state from the current coordinates and angle values.
        update();
        return energy;
    }

    @Override
    public double[] getDerivative() {
        return derivative;
    }

    @Override
    public int getType() {
        return MMFF94.TORSION;
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer("Torsion: ");
        int[] inds = comp[0].getAtomIndeces();
        b.append(inds[0] + " " + inds[1] + " " + inds[2] + " " + inds[3] + " = ");
        b.append(df.format(Math.toDegrees(comp[0].getValue())) + "; ");
        b.append("V: {" + df.format(v1) + "; " + df.format(v2) + "; " + df.format(v3) + "}; ");
        // Calls getEnergy, so printing also refreshes the derivative and B-matrix state.
        b.append("E: " + df.format(getEnergy()));
        return b.toString();
    }
}
