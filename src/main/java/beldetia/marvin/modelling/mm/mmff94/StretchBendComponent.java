/*
 * Computes the MMFF94 stretch-bend cross term for an angle IJK from the bond lengths IJ and KJ and
 * the angle, each compared with its equilibrium value and weighted by two force constants. Current
 * values are read from the linked bond and angle components rather than from this object's
 * coordinates, so those components must be up to date first. getEnergy caches rij, rkj and theta
 * and fills the three B-matrix lines. getDerivative reuses those cached values, so it must follow
 * getEnergy for the current geometry.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * StretchBendComponent class represents a stretch bending component of MMFF94 force field.
 */
public class StretchBendComponent extends MMFFComponent {

    /* Force constant */
    private double kbaIJK;
    private double kbaKJI;

    /* Equilibrium values */
    private double rij0;
    private double rkj0;
    private double theta0;

    /**
     * Index 0 is bond IJ and index 1 bond KJ; this order must agree with rij0/rkj0 and with
     * internalCoordinates[0] and [1].
     */
    private BondComponent[] bondComponents;
    private AngleComponent angleComponent;

    /* Two bond lengths and the angle IJK */
    private InternalCoordinate[] internalCoordinates = new InternalCoordinate[3];

    /**
     * Cached by getEnergy and reused by getDerivative; they stay 0.0 until the first getEnergy
     * call.
     */
    private double rij;
    private double rkj;
    private double theta;

    public double getKbaIJK() {
        return kbaIJK;
    }

    public void setKbaIJK(double kbaIJK) {
        this.kbaIJK = kbaIJK;
    }

    public double getKbaKJI() {
        return kbaKJI;
    }

    public void setKbaKJI(double kbaKJI) {
        this.kbaKJI = kbaKJI;
    }

    public double getRij0() {
        return rij0;
    }

    public void setRij0(double rij0) {
        this.rij0 = rij0;
    }

    public double getRkj0() {
        return rkj0;
    }

    public void setRkj0(double rkj0) {
        this.rkj0 = rkj0;
    }

    public double getTheta0() {
        return theta0;
    }

    public void setTheta0(double theta0) {
        this.theta0 = theta0;
    }

    /**
     * InternalCoordinates[0] and [1] are bond lengths associated with angle[2].
     * @return the internal coordinates
     */
    @Override
    public InternalCoordinate[] getInternalCoordinates() {
        return internalCoordinates;
    }

    public void setInternalCoordinates(InternalCoordinate[] internalCoordinates) {
        this.internalCoordinates = internalCoordinates;
        // Replacing the coordinates resets the B-matrix line array to three empty slots, one per
        // coordinate, which the next getEnergy fills.
        bMatrixLine = new InternalCoordinate.BMatrixLine[3];
    }
    
    public void setComponents(BondComponent[] bondComponents, AngleComponent angleComponent) {
        this.bondComponents = bondComponents;
        this.angleComponent = angleComponent;
    }

    @Override
    public double[] getDerivative() {
        // Uses the bond lengths and angle cached by the most recent getEnergy, not the current
        // geometry.
        return function.corrStretchBendDer(kbaIJK, kbaKJI, rij, rij0, rkj, rkj0, theta, theta0);
    }
    
    /**
     * Returns energy value and sets B matrix line
     * @return energy of the StretchBendComponent
     */
    @Override
    public double getEnergy() {
        rij = bondComponents[0].distance;
        rkj = bondComponents[1].distance;
        theta = angleComponent.angle;
        // Each B-matrix line is the first line of the linked component, in the order bond IJ, bond
        // KJ, angle, matching the coordinate order.
        bMatrixLine[0] = bondComponents[0].getBMatrixLine()[0];
        bMatrixLine[1] = bondComponents[1].getBMatrixLine()[0];
        bMatrixLine[2] = angleComponent.getBMatrixLine()[0];
        return function.corrStretchBend(kbaIJK, kbaKJI, rij, rij0, rkj, rkj0, theta, theta0);
    }

    @Override
    public int getType() {
        return MMFF94.STRETCH_BENDING;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("Stretch-bend: ");
        // Atom indices for the label come from the angle coordinate at index 2, the only one
        // holding all three atoms.
        int[] indeces = internalCoordinates[2].getAtomIndeces();
        buffer.append(indeces[0] + " " + indeces[1] + " " + indeces[2] + " = ");
        buffer.append("{" + df.format(internalCoordinates[0].getValue()) + "; ");
        buffer.append(df.format(internalCoordinates[1].getValue()) + "; ");
        buffer.append(df.format(Math.toDegrees(internalCoordinates[2].getValue())) + "}; ");
        buffer.append("Eq.: {" + df.format(rij0) + "; " + df.format(rkj0) + "; " + df.format(Math.toDegrees(theta0)) + "}; ");
        buffer.append("k: {" + df.format(kbaIJK) + "; " + df.format(kbaKJI) + "}; ");
        // Calling getEnergy here also refreshes the cached values and B-matrix lines as a side
        // effect.
        buffer.append("E: " + df.format(getEnergy()));
        return buffer.toString();
    }

}
