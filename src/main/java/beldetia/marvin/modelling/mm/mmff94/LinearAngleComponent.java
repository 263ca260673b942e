package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Represents the energy contribution of a linear angle.
 *
 */
public class LinearAngleComponent extends MMFFComponent {

    /**
     * The force constant of this contribution in md/rad^2
     */
    private double fConst = 0;

    /**
	 * Cosine of the angle.
	 */
    private double cosAngle;

    /**
     * Internal coordinates of this component.
     *
     */
    private InternalCoordinate[] iC = new InternalCoordinate[1];

    /**
     * Returns the force constant of this contribution.
     *
     * @return The force constant of this contribution in md/rad^2
     */
    public double getKa() {
        return fConst;
    }

    /**
     * Sets the force constant of this contribution.
     *
     * @param in The force constant of this contribution in md/rad^2
     */
    public void setKa(double in) {
        fConst = in;
    }

	/**
	 * Returns the internal coordinates of this component.
	 *
	 * @return A one element array with the bond angle internal coordinate.
	 */
	@Override
	public InternalCoordinate[] getInternalCoordinates() {
		return this.iC;
	}

	/**
	 * Sets the internal coordinate of this component. This method is used
     * during the construction of the components.
     *
	 * @param in The bond angle internal coordinate
	 */
	public void setInternalCoordinate(InternalCoordinate in) {
		// The bMatrixLine slot is allocated here and filled by getEnergy.
		iC[0] = in;
		bMatrixLine = new InternalCoordinate.BMatrixLine[1];
	}

    /**
	 * Returns one element array with the derivative of just this contribution.
	 *
	 * @return One element array with the derivative of just this contribution.
	 */
	@Override
	public double[] getDerivative() {
        // Uses the cosine cached by getEnergy, so call getEnergy first. The value is the
        // derivative with respect to the cosine.
        return new double[] { function.angleBendingLinearDer(fConst, cosAngle) };
	}

    /**
	 * Returns the energy of just this contribution.
	 *
	 * @return The energy of just this contribution.
	 */
    @Override
    public double getEnergy() {
        // The coordinate value is the cosine of the angle, which is why toString applies acos to
        // it.
        cosAngle = iC[0].getValue();
        bMatrixLine[0] = iC[0].getBMatrixLine();
        return function.angleBendingLinear(fConst, cosAngle);
	}


    /**
	 * Returns the type code of this contribution.
	 *
	 * @return The type code of this contribution.
	 * @see MMFFComponent
	 */
    @Override
    public int getType() {
		return MMFF94.ANGLE_BENDING;
	}

    /**
	 * Returns a string representation of this contribution.
     *
	 * @return A string representation of this contribution.
	 */
	@Override
	public String toString(){
		StringBuffer sb=new StringBuffer("Linear Angle: ");
        int[] ai = iC[0].getAtomIndeces();
		sb.append(ai[0]+" "+ai[1]+" "+ai[2]+" = ");
        sb.append(df.format(Math.toDegrees(Math.acos(iC[0].getValue())))+"; ");
		sb.append("ka: "+df.format(fConst)+"; ");
		// getEnergy refreshes the cached cosine and bMatrixLine as a side effect.
		sb.append("E: "+df.format(getEnergy()));
		return sb.toString();
	}
}
