package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * This class calculates the energy and derivative for bond stretching deformations. 
 * All required calculation is performed in the intrinsic JAVA coordinate
 * system represented by Array "internalCoordinates" containing only one internal coordinate. 
 * So this class does not need the cartesian coordinates and calls do not have 
 * to be synchronized with calls to conformation related property setting; 
 * e.g.  VdW, Coulomb, etc.  
 */
public class BondComponent extends MMFFComponent {
	
    /**
     * Force constant ("k_b")
     */
    private double kb;
    
    /**
     * Equilibrium bond length in Angstrom ("r_0") 
     */
    private double r0;
    
    /**
     * Intrinsic JAVA coordinate system containing one coordinate
     */
    private InternalCoordinate[] internalCoordinates = new InternalCoordinate[1];
    
    
    /**
     * bond type
     */
    private int bt;
    
    /**
     * calculated disatnce of the two atoms
     */
    double distance;
    

    /**
     * @return bond type
     */
    public int getBT() {
        return bt;
    }

    /**
     * Setter for bond type
     * @param bt value of bond type
     */
    public void setBT(int bt) {
        // The bond type is only stored and returned here; no calculation in this class reads it.
        this.bt = bt;
    }
    
    /**
     * @return the force cinstant of bond stretching interaction
     * @category getters
     */
    public double getKb() {
        return kb;
    }
    
    /**
     * Setter for "k_b"
     * @param kb "k_b"
     */
    public void setKb(double kb) {
        this.kb = kb;
    }
    
    /**
     * Getter for "r_0"
     * @return bond length in Angstrom
     */
    public double getR0() {
        return r0;
    }  
    
    /**
     * Setter for "r_0"
     * @param r0 bond length in Angstrom
     */
    public void setR0(double r0) {
        this.r0 = r0;
    }
    
    
    /**
     * The {@link InternalCoordinate} of the corresponding deformation taken care 
     * of by this term.
     * @return the intrinsic JAVA coordinate system
     */
    @Override
    public InternalCoordinate[] getInternalCoordinates() {
    	return internalCoordinates;
    }
    
    
    /**
     * Method setting an {@link InternalCoordinate} for the corresponding deformation
     * @param internalCoordinate the set {@link InternalCoordinate} representing deformation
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
		// Uses the distance cached by the last getEnergy call, so getEnergy must run first for the
		// current geometry. Until then the field holds the previous distance, or 0.0.
		der[0] = function.bondStretchingDer(this.kb, this.distance, this.r0);
		return der;
	}
	
	
    /**
     * Calculates and returns the energy function with the actual parameters
     * @return energy, kJ/mole
     */
	@Override
	public double getEnergy() {
		// Caches the distance and its B-matrix line. getDerivative and the B-matrix consumers rely
		// on these cached values.
		this.distance = internalCoordinates[0].getValue();
		this.bMatrixLine[0] = internalCoordinates[0].getBMatrixLine();
		return function.bondStretching(kb, this.distance, r0);
	}
	
	
    /**
     * Component type
     * 
     * @return <code>100</code> for bond stretching
     */
    @Override
    public int getType() {
        // Type code 100 separates bond stretching from angle bending (101) and Coulomb (105).
        return MMFF94.BOND_STRETCHING;
    }
    

    /**
     * Overrides the <code>toString()</code> in <code>Object</code>.
     * Returns "Bond: atom1, atom2 = bond length; optimum length; kb ; energy"
     * @return <code>"Bond: atom1, atom2 = bond length; optimum length; kb ; energy"</code>
     */
    @Override
    public String toString() {
        StringBuffer s=new StringBuffer("Bond: ");
        int[] at = internalCoordinates[0].getAtomIndeces();
        
        s.append(at[0] + " " + at[1]+" = ");
        // The length is printed as stored, in Angstrom, with no unit conversion (unlike the angle
        // term).
        s.append(df.format(internalCoordinates[0].getValue())+"; ");
        s.append("Eq.bond: "+df.format(r0)+"; ");  
        s.append("kb: "+df.format(kb)+"; ");         
        // Calling getEnergy here also refreshes the cached distance and B-matrix line as a side
        // effect.
        s.append("E: "+df.format(this.getEnergy()));
        return s.toString();
    } 

}
