/*
 * Computes the electrostatic energy and gradient between atom pairs from partial atomic charges.
 * readParameters fills static tables shared by all instances. getPartialAtomCharges then builds
 * per-atom charges from formal charges and bond charge increments and stores them in the instance.
 * initAtomArray splits the non-close pairs into 1-4 and farther lists, and calc sums over these
 * lists, scaling 1-4 pairs by 0.75. getE and getdE give the same values for a single pair, and
 * close pairs contribute nothing. calc, getE and getdE read the stored charges, so
 * getPartialAtomCharges has to run before them.
 */
package beldetia.marvin.modelling.mm.mmff94;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Electrostatic (Coulomb) interaction term computed from partial atomic charges.
 */

public class Charges extends NonBondedComponent {

    /**
     * Null until getPartialAtomCharges runs; that method is the only one that assigns it.
     */
    private double[] partialAtomCharges = null;
    /**
     * Pairs closer than this distance use the scaled Coulomb form instead of the plain one.
     */
    private static double switchDistance = 0.7;
    private double pairEnergy;
    private double pairDerivative;    
    /**
     * Bond charge increments keyed as "bt i j" by bond type and the two atom types. Being static,
     * one readParameters call serves every instance, and a later call replaces the table for all
     * of them.
     */
    private static HashMap bondChargeMap;
    /**
     * The three static arrays below have 100 slots indexed directly by atom type, so atom types
     * must lie in 0..99. Types without an entry in the file stay 0.
     */
    private static double[] partialBondCharges;
    private static double[] partialCharges;
    private static double[] atomTheta;
    
    /**
     * Filled by initAtomArray; each unordered pair appears once, with the lower index first.
     */
    private int[][] farAtomPairs;
    private int[][] atomPairs14;
    
    
    
    /**
     * 
     * @return the partial atomic charges calculated from formal charges and 
     * bond dipols
     */
    public double[] getPartialAtomCharges(){
        // A new array is built on each call and replaces the one that calc and updatePair read.
        partialAtomCharges = new double[mol.getMolecule().getAtomCount()];
        int[][] ctab = mol.getMolecule().getCtab();
        
        // First pass: each atom starts from its formal charge and, once per neighbor, moves
        // atomTheta[type] times that charge to the neighbor. Example: with formal charge +1, theta
        // 0.5 and two neighbors, the atom ends at 0 and each neighbor gains 0.5.
        for(int ii=0;ii<partialAtomCharges.length;ii++){
            int atTypeI = Tools.getAtomType(ii,mol);
            partialAtomCharges[ii]+=mol.getFormalCharge(ii);
            for(int jj=0;jj<ctab[ii].length;jj++){
                int neighbor = ctab[ii][jj];
                partialAtomCharges[ii] -= 
                    atomTheta[atTypeI]*mol.getFormalCharge(ii);
                partialAtomCharges[neighbor] +=
                    atomTheta[atTypeI]*mol.getFormalCharge(ii);
            }
        }
        
        // Second pass adds the increment of every bond, looked up with the neighbor as the first
        // atom and this atom as the second.
        for(int ii=0;ii<partialAtomCharges.length;ii++){
            double sum=0.0;
            for(int jj=0;jj<ctab[ii].length;jj++){
                sum+=getPairCharge(ctab[ii][jj],ii);            
            }
            partialAtomCharges[ii] +=sum;
        }
        
        return partialAtomCharges;
    }

    
    
    public static void readParameters(XMLParser xmlParser){
        bondChargeMap = new HashMap();
        NodeList data = 
            xmlParser.readParameters("electrostatic-bond-charge-increments");
        for(int ii=0;ii<data.getLength();ii++){
            BondCharge bci = new BondCharge();
            
            bci.setBT(Integer.parseInt(((Element)data.item(ii))
                    .getAttribute("bt")));
            bci.setIType(Integer.parseInt(((Element)data.item(ii))
                    .getAttribute("i")));
            bci.setJType(Integer.parseInt(((Element)data.item(ii))
                    .getAttribute("j")));
            bci.setCharge(Double.parseDouble(((Element)data.item(ii))
                    .getAttribute("bci")));
            bci.setSource(((Element)data.item(ii)).getAttribute("source"));
            
            bondChargeMap.put(bci.getKey(), bci);
        }
        
       data = xmlParser
                .readParameters("electrostatic-partial-bond-charge");
        
        // Reallocated on each call, so only the types listed in this call's data keep nonzero
        // values.
        partialBondCharges = new double[100];
        atomTheta = new double[100];
        partialCharges = new double[100];
        
        for(int ii=0;ii<data.getLength();ii++){
            int type = Integer.parseInt(((Element)data.item(ii))
                    .getAttribute("atomtype"));
            partialBondCharges[type] = Double
                    .parseDouble(((Element)data.item(ii))
                    .getAttribute("pbc"));
            atomTheta[type] = Double
                    .parseDouble(((Element)data.item(ii))
                    .getAttribute("theta"));
            partialCharges[type] = Double
                    .parseDouble(((Element)data.item(ii))
                    .getAttribute("pcharge"));
            
        }
        
    }
    
    private BondCharge getBondCharge(int bt, int i, int j){
        return (BondCharge)(bondChargeMap.get(bt+" "+i+" "+j));
    }
    
    /**
     * Looks up the increment for the bond by bond type and the atom types (iType, jType). If only
     * the reverse order (jType, iType) is stored, its value is negated. If neither is stored, the
     * result falls back to pbc[jType] - pbc[iType]. Example: with only key "1 5 3" = 0.2 stored, a
     * call with iType 3 and jType 5 gives -0.2.
     */
    private double getPairCharge(int ii, int jj){
        int[] at = new int[] {ii, jj};
        int iType = Tools.getAtomType(at[0],mol);
        int jType = Tools.getAtomType(at[1],mol);
        int bondType = Tools.getBondType(at,mol);
        if(getBondCharge(bondType, iType, jType)!=null){
            return getBondCharge(bondType, iType, jType).getCharge();
        }
        if(getBondCharge(bondType, jType, iType)!=null){
            return -getBondCharge(bondType, jType, iType).getCharge();
        }else{
            return partialBondCharges[jType]-partialBondCharges[iType];
        }
    }
    
    /**
     * getE and getdE each run updatePair, so asking for both recomputes the pair twice. The result
     * is kept in shared fields until the next call overwrites it.
     */
    public double getE(int ii, int jj) {

        updatePair(ii, jj);
        return this.pairEnergy;
    }        

    public double getdE(int ii, int jj) {
        updatePair(ii, jj);
        return this.pairDerivative;
    }
    
    
    private void updatePair(int ii, int jj) {
        
        // Reads the current Cartesian coordinates on every call, so the pair reflects the latest
        // geometry.
        crd = mol.getIntCoordSystem().getCartesianCoordinates();
        BitSet[] closeAtoms = mol.getIntCoordSystem().getCloseAtoms();
        BitSet[] close14Atoms = mol.getIntCoordSystem().getClose14Atoms();
        
        // Close pairs get zero, 1-4 pairs get 0.75 of the value, and all other pairs the full
        // value. In each case the scaled form is used below switchDistance.
        if (!closeAtoms[ii].get(jj)) {
            if (close14Atoms[ii].get(jj)){
                r = getDist(ii,jj);
                if (r < switchDistance) {
                    this.pairEnergy = 0.75 * 
                            function.scaledElectr(r, 
                                    switchDistance, 
                                    partialAtomCharges[ii],
                                    partialAtomCharges[jj]);
                    this.pairDerivative = 0.75 * 
                            function.scaledElectrDer(r);
                } else {
                    this.pairEnergy = 0.75 * 
                            function.electr(r, 
                                    partialAtomCharges[ii],
                                    partialAtomCharges[jj]);
                    this.pairDerivative = 0.75 * function.electrDer();
                }
            } else{
                r = getDist(ii,jj);
                if (r < switchDistance) {
                    this.pairEnergy =
                            function.scaledElectr(r, 
                                    switchDistance, 
                                    partialAtomCharges[ii],
                                    partialAtomCharges[jj]);
                    this.pairDerivative = 
                            function.scaledElectrDer(r);
                } else {
                    this.pairEnergy = 
                            function.electr(r, 
                                    partialAtomCharges[ii],
                                    partialAtomCharges[jj]);
                    this.pairDerivative = function.electrDer();
                }
            }    
        } else {
            // close atoms have no electrostatic interaction
            this.pairEnergy = 0;
            this.pairDerivative = 0;
        }

    }

    /**
     * Sorts the non-close atom pairs into 1-4 pairs and farther pairs.
     */
    @Override
    protected void initAtomArray(){   
        // Only pairs with jj > ii are taken, so each unordered pair is stored once, and close
        // pairs go into neither list. The lists reflect the close bit sets as they were at this
        // call, so calc sees later changes to those sets only after this method runs again.
        BitSet[] closeAtoms = mol.getIntCoordSystem().getCloseAtoms();
        BitSet[] close14Atoms = mol.getIntCoordSystem().getClose14Atoms();
        int count = mol.getMolecule().getAtomCount();
        Vector farAtoms = new Vector();
        Vector close14Atms = new Vector();
        
        for(int ii=0;ii<count;ii++){
            for(int jj=ii+1;jj<count;jj++){
                if (!closeAtoms[ii].get(jj)){
                    if(close14Atoms[ii].get(jj)){
                        close14Atms.add(new int[] {ii,jj});
                    } else {
                        farAtoms.add(new int[] {ii,jj});
                    }
                }
            }
        }
        
        atomPairs14 = new int[close14Atms.size()][];
        farAtomPairs = new int[farAtoms.size()][];
        close14Atms.toArray(atomPairs14);
        farAtoms.toArray(farAtomPairs);
    }
    
    /**
     * Computes the total electrostatic energy and gradient; 1-4 pairs are scaled by 0.75.
     */
    @Override
    protected void calc() {
        int count = mol.getMolecule().getAtomCount();
        crd=mol.getIntCoordSystem().getCartesianCoordinates();
        energy = 0.0;
        // The gradient holds 3 entries per atom. It is reallocated when the atom count changes and
        // zeroed otherwise, so nothing from the previous call carries over.
        if (gradient == null || gradient.length != 3*count) {
            gradient = new double[3*count];
            for (int ii=0; ii<gradient.length; ii++) {
                gradient[ii] = 0.0;
            }
        } else {
            for (int ii=0; ii<gradient.length; ii++) {
                gradient[ii] = 0.0;
            }
        }
        
        // For 1-4 pairs, both energy and derivative are scaled by 0.75 before the derivative is
        // applied to the two atoms.
        for(int ii=0;ii<atomPairs14.length;ii++){
            int at1 = atomPairs14[ii][0];
            int at2 = atomPairs14[ii][1];
            r = getDist(at1,at2);
            double der=0.0;
            if (r < switchDistance) {
                this.energy += 0.75 * 
                        function.scaledElectr(r, switchDistance,
                        partialAtomCharges[at1], partialAtomCharges[at2]);
                der = 0.75 * function.scaledElectrDer(r);
                
            } else {
                this.energy += 0.75 * function.electr(r,
                        partialAtomCharges[at1], partialAtomCharges[at2]);
                der = 0.75 * function.electrDer();
            }
            addDerivative(der, at1, at2);              
        }
        
        // Far pairs use the unscaled forms, with the same switch at switchDistance.
        for(int ii=0;ii<farAtomPairs.length;ii++){
            int at1 = farAtomPairs[ii][0];
            int at2 = farAtomPairs[ii][1];
            r = getDist(at1,at2);
            double der = 0.0;
            if (r < switchDistance) {
                this.energy += function.scaledElectr(r, switchDistance,
                        partialAtomCharges[at1], partialAtomCharges[at2]);
                der = function.scaledElectrDer(r);
                
            } else {
                this.energy += function.electr(r, partialAtomCharges[at1],
                        partialAtomCharges[at2]);
                der = function.electrDer();
            }
            addDerivative(der, at1, at2);              
        }
        
    }
    
    @Override
    public int getType(){
        return MMFF94.COULOMB;
    }
    
    @Override
    public String toString(){
        StringBuffer buffer = new StringBuffer();
        int atomCount = mol.getMolecule().getAtomCount();
        double ene = 0.0;
        
        // Lists every pair whose getE is nonzero, so close pairs, which give 0, never appear. Each
        // pair is recomputed through updatePair.
        for (int ii=0; ii<atomCount; ii++){
            for(int jj=ii+1;jj<atomCount;jj++) {
                ene = getE(ii, jj);
                if (Math.abs(ene) > 0.0) {
                    buffer.append("Coulomb: ");
                    buffer.append(ii + " " + jj + " = E: " 
                            + df.format(ene));
                    buffer.append("\n");
                }
            }
        }
        return buffer.toString();
    } 

}
