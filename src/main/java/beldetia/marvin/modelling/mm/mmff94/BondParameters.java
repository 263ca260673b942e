package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Parameters for intrinsic JAVA coordinate bond stretching deformations
 */
public class BondParameters extends MultipleFFComponentProvider 
implements FFComponentProvider{

    /**
     * bond type
     */
    private int bt;
    
    /**
     * Atom embedded in the bond 
     */
    private int i;
    
    /**
     * Atom embedded in the bond 
     */
    private int j;
    
    /**
     * Force constant ("k_b")
     */
    private double kb;
    
    /**
     * Equilibrium bond length in Angstrom ("r_0") 
     */   
    private double r0;
    
    /**
     * Source data for the parameters
     */
    private String source;
    
    /**
     * SMILES of the molecular substructure 
     */
    private String smiles;
    
    public int getBt() {
        return bt;
    }

    public void setBt(int bt) {
        this.bt = bt;
    }
    
    /**
     * Atom embedded in the bond 
     * @category getters 
     */
    public int getI() {
        return i;
    }

    /**
     * Atom embedded in the bond 
     * @category setters
     */
    public void setI(int i) {
        this.i = i;
    }

    /**
     * Atom embedded in the bond 
     * @category getters
     */
    public int getJ() {
        return j;
    }

    /**
     * Atom embedded in the bond 
     * @category setters
     */
    public void setJ(int j) {
        this.j = j;
    }

    /**
     * The force cinstant of bond stretching interaction
     * @return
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
     * Equilibrium bond length in Angstrom ("r_0") 
     * @return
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * SMILES of the molecular substructure 
     * @return SMARTS String of the molecular substructure
     */
    public String getSmiles() {
        return smiles;
    }

    /**
     * SMILES of the molecular substructure
     * @param smiles  SMARTS String of the molecular substructure
     */
    public void setSmiles(String smiles) {
        this.smiles = smiles;
    }
    
    
    /**
     * Method for assigning suitable parameters for the {@link InternalCoordinate}
     * given in the argument.
     */
    @Override
    public MMFFComponent getComponent(InternalCoordinate intCoord,MMFFMolecule mol){
    	BondComponent bondComp = new BondComponent();
        // With a single parameter set, its values are copied directly.
        if(!isMultipleFFComponentProvider()){
            bondComp.setKb(kb);
            bondComp.setR0(r0);
            bondComp.setInternalCoordinate(intCoord);
            bondComp.setBT(bt);
            return bondComp;
        }else{
            // Every alternative is visited, and each match overwrites the previous one, so the
            // last matching entry in order wins. An empty-SMILES entry always matches, so one
            // placed after a specific entry overrides it.
            for(int ii=0;ii < this.size();ii++){
                BondParameters bondParams = 
                    ((BondParameters)getFFComponentProvider(ii));
                String smiles = bondParams.getSmiles();
                // An empty SMILES means the entry applies without any pattern check.
                if("".equals(smiles)){
                    bondComp.setKb(bondParams.getKb());
                    bondComp.setR0(bondParams.getR0());
                    bondComp.setInternalCoordinate(intCoord);
                    bondComp.setBT(bondParams.getBt());
                } else{
                    if(Tools.matchSmilesPattern(smiles,intCoord.getAtomIndeces()
                            , mol)){
                        bondComp.setKb(bondParams.getKb());
                        bondComp.setR0(bondParams.getR0());
                        bondComp.setInternalCoordinate(intCoord);
                        bondComp.setBT(bondParams.getBt());
                    }
                }
            }                    
            // If nothing matches, the component keeps kb and r0 at 0.0, has no bond type and has
            // no internal coordinate set.
            return (BondComponent)bondComp;
        }      
    
    }
	
	@Override
	public double[] getOptimalValues() {
		// A new array is built on every call, so writing into it never changes r0.
		double optVals[]=new double[1];
		optVals[0]=this.r0;
		return optVals;
		
	}
    
}
