package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * This class calculates the energy, derivative and the B matrix 
 * for angle bending contributions. All calculation is performed in the intrinsic JAVA
 * coordinate system represented by Array "internalCoordinates". So this class does not 
 * need the cartesian coordinates and calls do not have to be synchronized with calls
 * to conformation dependent property setting; e.g. VdW, Coulomb.  
 */
    
public class AngleComponent extends MMFFComponent {
    
    /**
     * Force constant ("k_a")
     */
    private double ka;
    
    /**
     * Equilibrium angle value in radians ("theta_0")
     */
    private double theta0;
    
    /**
     * Intrinsic JAVA coordinate system containing one coordinate
     */
    private InternalCoordinate[] internalCoordinates = new InternalCoordinate[1];
    
    
    /**
     * calculated angle value in radians
     */
    double angle; 
       
    /**
     * The force constant "k_a" in the expression of the MMFF angle bending interaction.
     * @return value of k_a
     */
    public double getKa() {
        return ka;
    }
    
    /**
     * Setter for "k_a".
     * @param ka "k_a"
     */
    public void setKa(double ka) {
        this.ka = ka;
    }
    
    /**
     * Getter for theta_0.
     * @return value of theta_0 in radians
     */
    public double getTheta0() {
        return theta0;
    }   

    /**
     * Setter for theta_0.
     * @param theta0 value of theta_0 in radians
     */
    public void setTheta0(double theta0) {
        this.theta0 = theta0;
    }
    
    /**
     * The {@link InternalCoordinate} of the corresponding deformation calculated by this term.
     * @return the intrinsic JAVA coordinate system
     */
    @Override
    public InternalCoordinate[] getInternalCoordinates() {
    	return internalCoordinates;
    }
    
    
    /**
     * Method setting an {@link InternalCoordinate} for the corresponding deformation calculated by this term
     * @param internalCoordinate the set {@link InternalCoordinate} of the deformation
     */
    public void setInternalCoordinate(InternalCoordinate internalCoordinate){
    	this.internalCoordinates[0] = internalCoordinate;
    	// A fresh, empty B-matrix slot is allocated here. It stays null until the next getEnergy
    	// call fills it.
    	this.bMatrixLine = new InternalCoordinate.BMatrixLine[1];
    }
    
    
    /**
     * Calculates and returns the derivative of the energy function with respect to the single {@link InternalCoordinate}.
     * @return Array with one element only
     */
	@Override
	public double[] getDerivative() {
		double[] der = new double[1];
		// Uses the angle cached by the last getEnergy call, so getEnergy must run first for the
		// current geometry. Until then the field still holds the previous angle, or 0.0 on a new
		// component.
		der[0] = function.angleBendingDer(ka, this.angle, theta0);        
		return der;
	}
	
	
    /**
     * Calculates and returns the energy function.
     * @return energy, kJ/mole
     */
	@Override
	public double getEnergy() {
		// Caches the angle and its B-matrix line. getDerivative and the B-matrix consumers read
		// these cached values and never query the coordinate again.
		this.angle = internalCoordinates[0].getValue();
		this.bMatrixLine[0] = internalCoordinates[0].getBMatrixLine();

		return function.angleBending(ka, this.angle, theta0);
	}
	
	
    /**
     * Component type
     * @return <code>101</code> for angle bending
     */
    @Override
    public int getType() {
        // Type code 101 separates angle bending from bond stretching (100) and Coulomb (105).
        return MMFF94.ANGLE_BENDING;
    }
    
    
    /**
     * Overrides the <code>toString()</code> in <code>Object</code>.
     * Returns "Angle: atom1, atom2, atom3 = angle value; optimum value; ka; energy"
     * @return <code>"Angle: atom1, atom2, atom3 = angle value; optimum value; ka; energy"</code>
     */
    @Override
    public String toString() {
        StringBuffer s=new StringBuffer("Angle: ");        
        int[] at = internalCoordinates[0].getAtomIndeces();
        s.append(at[0] + " " + at[1] + " " + at[2] + " = ");
        // The value is stored in radians and converted to degrees for display only. theta0 is also
        // stored in radians.
        s.append(df.format(Math.toDegrees(internalCoordinates[0].getValue()))+"; ");
        s.append("Eq.angle: "+df.format(Math.toDegrees(theta0))+"; ");      
        s.append("ka: "+df.format(ka)+"; ");        
        // Calling getEnergy here also refreshes the cached angle and B-matrix line as a side
        // effect.
        s.append("E: "+df.format(this.getEnergy()));
        return s.toString();
    }
    
    

    
}
