/*
 * Holds one angle bending parameter set read from the parameter file (type, three atom types, k_a,
 * theta_0 in radians, source and SMILES) and turns it into an energy term for a given internal
 * coordinate. getComponent builds a LinearAngleComponent when theta_0 lies within 0.001 rad of pi
 * and an AngleComponent otherwise. In either case it may replace the molecule's internal
 * coordinate with a different kind over the same atoms before attaching it to the new term.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;
import beldetia.marvin.modelling.linalg.internals.Internals;

/**
 * Parameters of angle bending iteraction in the MMFF force fields
 */
public class AngleParameters extends MultipleFFComponentProvider 
implements FFComponentProvider{

    /**
     * The type of the angle
     */
    private int at;
    private int i;
    private int j;
    private int k;
    
    /**
     * Force constant ("k_a")
     */
    private double ka;
    
    /**
     * Equilibrium angle value in radians ("theta_0")
     */
    private double theta0;
    private String source;
    private String smiles;

    /**
     * Angle type
     * 
     */
    public int getAt() {
        return at;
    }

    public void setAt(int at) {
        this.at = at;
    }

    /**
     * The atoms of the angle
     */
    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public int getJ() {
        return j;
    }
    

    public void setJ(int j) {
        this.j = j;
    }

    public int getK() {
        return k;
    }

    public void setK(int k) {
        this.k = k;
    }
    
    
    
    
    
    public double getKa() {
        return ka;
    }

    public void setKa(double ka) {
        this.ka = ka;
    }

    public double getTheta0() {
        return theta0;
    }

    public void setTheta0(double theta0) {
        this.theta0 = theta0;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSmiles() {
        return smiles;
    }

    public void setSmiles(String smiles) {
        this.smiles = smiles;
    }

    @Deprecated
    public MMFFComponent getComponent(int[] at, double[] theta0) {
        return null;
    }
    
    @Override
    public MMFFComponent getComponent(InternalCoordinate intCoord,
    		MMFFMolecule mol){
        // Tolerance in radians around pi: a theta_0 of pi-0.0005 counts as linear, while 179.9
        // degrees (about pi-0.0017) does not.
        double noise = 0.001;
        // TRANSFORMATION OF LINEAR ANGLES TO LINEAR COORDS
        if(getOptimalValues()[0]<Math.PI+noise && 
                getOptimalValues()[0]>Math.PI-noise){

            LinearAngleComponent linAngleComp = new LinearAngleComponent();
            linAngleComp.setKa(ka);
            
            // A coordinate of type 2 is replaced by an InternalCosAngle over the same atoms and
            // Cartesian array. The replacement happens both in the molecule's coordinate system
            // and in the new term. Any other type is attached as given.
            if(intCoord.getType()==2){
                Internals.InternalCosAngle newIntCoord = 
                    new Internals.InternalCosAngle(intCoord.getCartesianCoordinates() , 
                            intCoord.getAtomIndeces());
                mol.getIntCoordSystem().replaceInternalCoordinate(intCoord,newIntCoord);
                
                linAngleComp.setInternalCoordinate(newIntCoord);
            }else{
                linAngleComp.setInternalCoordinate(intCoord);
            }

            return linAngleComp;
            
        } else{
            AngleComponent angleComp = new AngleComponent();
            angleComp.setKa(ka);
            // theta_0 is passed through getOptimalValues, which returns this same field.
            angleComp.setTheta0(this.getOptimalValues()[0]);
            // This mirrors the linear case: a coordinate of type 6 is replaced in the molecule's
            // coordinate system by an InternalBondAngle over the same atoms before it is attached.
            if(intCoord.getType()==6){
                Internals.InternalBondAngle newIntCoord = 
                    new Internals.InternalBondAngle(intCoord.getCartesianCoordinates() , 
                            intCoord.getAtomIndeces());
                mol.getIntCoordSystem().replaceInternalCoordinate(intCoord,newIntCoord);

                angleComp.setInternalCoordinate(newIntCoord);
            }else{
                angleComp.setInternalCoordinate(intCoord);
            }
        return angleComp;
        }     
    }
	
	/**
	 * Returns a fresh one-element array, so a caller such as AngleHashMap can read theta_0 from it
	 * without changing this object.
	 */
	@Override
	public double[] getOptimalValues() {
		double optVals[]=new double[1];
		optVals[0]=this.theta0;
		return optVals;
	}


}
