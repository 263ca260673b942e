package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * OutOfPlaneComponent class represents an out of plane bending component of MMFF94 force field.
 */
public class OutOfPlaneComponent extends MMFFComponent {

    /* Force constant */
    private double koop;

    /* Out of plane coordinate and the angle IJK; only the first one is directly involved! */
    private InternalCoordinate[] internalCoordinates = new InternalCoordinate[2];

    /* Angle IJK: central atom plus two adajcent atoms */
    private AngleComponent angleComponent;

    private double energy;
    private double derivative[] = new double[2];

    private double theta;
    private double coordinateValue;
    private double scale;
    /* 170 degrees in radians */
    private double thetaRef = 2.96705972839036;

    public double getKoop() {
        return koop;
    }

    public void setKoop(double koop) {
        this.koop = koop;
    }

    /**
     * Only the first (zero) index internal coordinate is directly involved in the
     * out of plane bending, the angle is included for the scaling function.
     * @return intrnal coordinates. 
     */
    @Override
    public InternalCoordinate[] getInternalCoordinates() {
        return internalCoordinates;
    }

    public void setInternalCoordinates(
            InternalCoordinate[] internalCoordinates) {
        this.internalCoordinates = internalCoordinates;
        bMatrixLine = new InternalCoordinate.BMatrixLine[2];
    }

    public void setAngleComponent(AngleComponent angleComponent) {
        this.angleComponent = angleComponent;
    }

    /**
     * Refreshes all cached values from the shared angle component and the out-of-plane coordinate,
     * so it must run before the derivative array is read.
     */
    private void calculate() {
        theta = angleComponent.angle;
        coordinateValue = internalCoordinates[0].getValue();
        bMatrixLine[0] = internalCoordinates[0].getBMatrixLine();
        bMatrixLine[1] = angleComponent.getBMatrixLine()[0];
        // The scale depends on how far the IJK angle is past the 170 degree reference; the second
        // argument is that span up to pi, about 0.1745 rad (10 degrees).
        scale = function.scale(theta - thetaRef, Math.PI - thetaRef);
        energy = function.corrOutOfPlaneBending(koop, coordinateValue);
        derivative[0] = function.corrOutOfPlaneBendingDer(koop, coordinateValue) * scale;
        // Uses the energy before it is scaled. Moving the next line above this one would apply the
        // scale twice to this derivative.
        derivative[1] = energy * function.scaleGrad(theta - thetaRef, Math.PI - thetaRef);
        energy *= scale;
    }

    @Override
    public double getEnergy() {
        calculate();
        return energy;
    }

    /**
     * Holds values from the last getEnergy call; index 0 belongs to the out-of-plane coordinate
     * and index 1 to the angle. The internal array is returned, not a copy.
     */
    @Override
    public double[] getDerivative() {
        return derivative;
    }

    @Override
    public int getType() {
        return MMFF94.OUT_OF_PLANE;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer("Out of plane: ");
        int[] indeces = internalCoordinates[0].getAtomIndeces();
        buffer.append(indeces[0] + " " + indeces[1] + " " + indeces[2] + " " + indeces[3] + " = ");
        buffer.append(df.format(Math.toDegrees(internalCoordinates[0].getValue())) + "; ");
        buffer.append("koop: " + df.format(koop) + "; ");
        // Calling getEnergy here also refreshes the cached derivative and B matrix lines.
        buffer.append("E: " + df.format(getEnergy()));
        return buffer.toString();
    }
}
