/*
 * Holds one molecule's MMFF94 state: copied atom numbers and connection tables, rings, atom types
 * and charges, the internal coordinate system, the terms grouped by kind, and a cached energy and
 * gradient. The crdChanged flag guards the cache. When it is set, reading the energy or gradient
 * sums them over usedComponents and then clears the flag; MMFF94 sets it again after changing
 * coordinates. usedComponents must be filled by MMFF94 before energies are read. The bond and
 * angle arrays and their index tables are built on first request and reused.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.formats.MolExporter;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinateSystem;
import beldetia.marvin.modelling.util.U;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.Vector;

public class MMFFMolecule {

    private Molecule molecule;
    private int[] atomicNumbers = null;
    private int[][] ctab = null;
    private int[][] bondTable = null;
    private int[][] rings = null;
    private int[] atomTypes;
    public double[] formalCharges;
    /**
     * Filled from the Charges object each time updateChargesAndVdw runs.
     */
    double[] partialCharges;
    Charges charges;
    VanDerWaals vanDerWaals;
    private InternalCoordinateSystem intCoordSystem;
    Vector allComponents;
    /**
     * Stays null until MMFF94.setUsedComponents runs; reading the energy before then fails on the
     * null array.
     */
    MMFFComponent[] usedComponents = null;
    Vector bondComponents = null;
    Vector angleComponents = null;
    Vector torsionComponents = null;
    Vector outOfPlaneComponents = null;
    Vector stretchBendComponents = null;
    /**
     * Built from bondComponents on first request, so components added to the Vector afterwards do
     * not appear in the cached array.
     */
    private MMFFComponent[] bondArray = null;
    private MMFFComponent[] angleArray = null;
    private double energy;
    private double[] gradient;
    /**
     * True means energy and gradient are stale and must be recomputed before they are returned.
     */
    private boolean crdChanged;
    private boolean dummy = false;
    int[][] adjacency = null;
    private int[][] angleIndices = null;
    private int[][] bondIndices = null;

    public Molecule getMolecule() {
        return molecule;
    }

    /**
     * Recomputes only when coordinates have changed; otherwise the cached sum is returned.
     */
    public double getEnergy() {
        updateEnergyAndGradient();
        return energy;
    }

    /**
     * The returned array is the molecule's own buffer, which is zeroed and refilled in place on
     * the next recompute.
     */
    public double[] getGradient() {
        updateEnergyAndGradient();
        return gradient;
    }

    public int[] getAtomTypes() {
        return atomTypes;
    }

    public void setAtomTypes(int[] atomTypes) {
        this.atomTypes = atomTypes;
    }

    public double getFormalCharge(int atomIndex) {
        return formalCharges[atomIndex];
    }

    public void setFormalCharges(double[] formalCharge) {
        this.formalCharges = formalCharge;
    }

    public double[] getPartialAtomCharges() {
        return partialCharges;
    }

    public InternalCoordinateSystem getIntCoordSystem() {
        return intCoordSystem;
    }

    public double[] getCoordinates() {
        return intCoordSystem.getCartesianCoordinates();
    }

    public void setAllComponents(Vector allComponents) {
        this.allComponents = allComponents;
    }

    public MMFFComponent[] getUsedComponents() {
        return this.usedComponents;
    }

    public MMFFMolecule(Molecule molecule) throws MMFF94Exception {
        this.molecule = molecule;
        this.bondComponents = new Vector();
        this.angleComponents = new Vector();
        this.torsionComponents = new Vector();
        this.outOfPlaneComponents = new Vector();
        this.stretchBendComponents = new Vector();
        initArrays();
    }

    private void initArrays() throws MMFF94Exception {
        atomicNumbers = new int[molecule.getAtomCount()];
        for (int i = 0; i < atomicNumbers.length; i++) {
            atomicNumbers[i] = molecule.getAtom(i).getAtno();
        }
        // clone on an int[][] copies only the outer array, so the row arrays are still shared with
        // the Molecule.
        ctab = (int[][]) molecule.getCtab().clone();
        bondTable = (int[][]) molecule.getBtab().clone();
        rings = molecule.getSSSR();
        
        energy = 0;
        // Three entries per atom, so a 5-atom molecule gets 15.
        gradient = new double[molecule.getAtomCount() * 3];
        // Starting as changed forces the first energy read to compute instead of returning the
        // initial zero.
        setCrdChanged(true);
        intCoordSystem = new InternalCoordinateSystem();
        //Angles are handled through their cosines:
        intCoordSystem.setCosAngleEnabled(true);
        intCoordSystem.setM(molecule);
        //To produce only real linear angles:
        intCoordSystem.setLinearBondAngleLimit(Math.PI);
        
       
        // Hands this molecule to the shared parameter set's atom type table once the tables and
        // coordinate system above are in place.
        MMFF94.getParameters().getFFAtomTypeArray().setMoleculeProp(this);

    }

    /**
     * Each call replaces both objects, and partialCharges is taken from the new Charges.
     */
    void updateChargesAndVdw() {
        charges = new Charges();
        charges.init(this);
        partialCharges = charges.getPartialAtomCharges();
        vanDerWaals = new VanDerWaals();
        vanDerWaals.init(this);
    }

    private void updateEnergyAndGradient() {
        if (crdChanged) {
            energy = 0;
            // Components add into the gradient, so it must be zeroed first or old values would
            // pile up.
            for (int i = 0; i < gradient.length; i++) {
                gradient[i] = 0;
            }
            for (int i = 0; i < usedComponents.length; i++) {
                MMFFComponent component = usedComponents[i];
                energy += component.getEnergy();
                component.addGradient(gradient);
            }
          // If U.isDoubleOK rejects the energy or the gradient, both are set to NaN so callers do
          // not get a partial result.
          if (!U.isDoubleOK(energy) || !U.isDoubleOK(gradient)) {
               invalidateEnergyAndGradient();
            }
            
            // Cleared even after a NaN result, so the NaN values are returned until the
            // coordinates change again.
            setCrdChanged(false);
        }
    }
    
    private void invalidateEnergyAndGradient() {
        energy = Double.NaN;
        for (int i = 0; i < gradient.length; i++) {
            gradient[i] = Double.NaN;
        }
    }

    protected boolean isCrdChanged() {
        return crdChanged;
    }

    protected void setCrdChanged(boolean crdChanged) {
        this.crdChanged = crdChanged;
    }

    /**
     * Returns the live Vectors. Charge and van der Waals terms are not reachable through this
     * method, and any other code throws.
     */
    public Vector getMMFFComponents(int type) {
        switch (type) {
            case MMFF94.BOND_STRETCHING:
                return bondComponents;
            case MMFF94.ANGLE_BENDING:
                return angleComponents;
            case MMFF94.STRETCH_BENDING:
                return stretchBendComponents;
            case MMFF94.OUT_OF_PLANE:
                return outOfPlaneComponents;
            case MMFF94.TORSION:
                return torsionComponents;
            default:
                throw new UnsupportedOperationException("Invalid MMFF component type!");
        }

    }

    /**
     * For fast result, use stored indeces, otherwise it is slow to recreate 2 big arrays.
     * @param type only BOND and ANGLE
     */
    public MMFFComponent[] getMMFFCompArray(int type) {
        switch (type) {
            case MMFF94.BOND_STRETCHING:
                if (bondArray == null) {
                    bondArray = new MMFFComponent[bondComponents.size()];
                    bondComponents.toArray(bondArray);
                }
                return bondArray;
            case MMFF94.ANGLE_BENDING:
                if (angleArray == null) {
                    angleArray = new MMFFComponent[angleComponents.size()];
                    angleComponents.toArray(angleArray);
                }
                return angleArray;
            default:
                throw new UnsupportedOperationException("Invalid MMFF component type! Only BOND or ANGLE!");
        }
    }

    /**
     * 
     * @param type only BOND or ANGLE
     * @return the atom indexes for each bond, angle
     */
    public int[][] getMMFFCompIndeces(int type) {
        // Each row is replaced by whatever the component's first internal coordinate returns from
        // getAtomIndeces, so the rows allocated by new are discarded.
        switch (type) {
            case MMFF94.BOND_STRETCHING:
                if (bondIndices == null) {
                    // Called only for its side effect of filling bondArray.
                    this.getMMFFCompArray(MMFF94.BOND_STRETCHING);
                    this.bondIndices = new int[bondArray.length][2];
                    for (int i = 0; i < bondArray.length; i++) {
                        MMFFComponent comp = bondArray[i];
                        bondIndices[i] = comp.getInternalCoordinates()[0].getAtomIndeces();
                    }
                }
                return bondIndices;
            case MMFF94.ANGLE_BENDING:
                if (angleIndices == null) {
                    this.getMMFFCompArray(MMFF94.ANGLE_BENDING);
                    this.angleIndices = new int[angleArray.length][3];
                    for (int i = 0; i < angleArray.length; i++) {
                        MMFFComponent comp = angleArray[i];
                        angleIndices[i] = comp.getInternalCoordinates()[0].getAtomIndeces();
                    }
                }
                return angleIndices;
            default:
                throw new UnsupportedOperationException("Invalid MMFF component type! Only BOND or ANGLE!");
        }
    }
    

    public String getLabelOfAtom(int atomIndex) {
        return MMFF94.getParameters().getAtomTypeProp().getLabel(atomTypes[atomIndex]);
    }

    /**
    * @param atom1Index
    * @param atom2Index
    * @return return 0 if such bond ro equilibrium bond length is not found.
    */
    public double getEqBondLength(int atom1Index, int atom2Index) {
        // Makes sure bondArray and bondIndices exist, then scans them in order, matching the pair
        // either way round; asking for (3, 1) finds a bond stored as [1, 3], and the first match
        // wins.
        getMMFFCompIndeces(MMFF94.BOND_STRETCHING);
        for (int i = 0; i < bondArray.length; i++) {
            int index1 = bondIndices[i][0];
            int index2 = bondIndices[i][1];
            if ((atom1Index == index1 && atom2Index == index2)
                    || (atom1Index == index2 && atom2Index == index1)) {
                return ((BondComponent) bondArray[i]).getR0();
            }

        }
        return 0.0;
    }

    public Charges getCharges() {
        return charges;
    }

    public VanDerWaals getVanDerWaals() {
        return vanDerWaals;
    }

    public double getElectr_E(int atom1Index, int atom2Index) {
        return charges.getE(atom1Index, atom2Index);
    }

    public double getElectr_dE(int atom1Index, int atom2Index) {
        return charges.getdE(atom1Index, atom2Index);
    }

    public double getVDW_E(int atom1Index, int atom2Index) {
        return vanDerWaals.getE(atom1Index, atom2Index);
    }

    public double getVDW_dE(int atom1Index, int atom2Index) {
        return vanDerWaals.getdE(atom1Index, atom2Index);
    }

    public void setDummy() {
        this.dummy = true;
    }

    public boolean isDummy() {
        return this.dummy;
    }
    
    @Override
    public String toString() {
        // Needs atomTypes, formalCharges and partialCharges to be set, since it prints one line
        // per atom from them.
        StringBuffer sb = new StringBuffer("MMFF94 forcefield: \n");
        try {
            sb.append("Molecule: " + MolExporter.exportToFormat(molecule, "smiles"));
        } catch (IOException ex) {
            sb.append("Molecule: (IOException in SmilesImport)");
        }
        sb.append("\n");
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            sb.append("Atom: " + i + "; ATNO: " + molecule.getAtom(i).getAtno() + "; ");
            sb.append("mmff type: " + atomTypes[i] + "; ");
            sb.append("formal charge: " + formalCharges[i] + "; ");
            sb.append("partial atom charge: " + partialCharges[i]);
            sb.append("\n");
        }
        for (MMFFComponent component : usedComponents) {
            sb.append("");
            sb.append(component);
            // Charges output is left without a trailing newline.
            if (!(component instanceof beldetia.marvin.modelling.mm.mmff94.Charges)) {
                sb.append("\n");
            }
        }
        // getEnergy may recompute here if the coordinates have changed since the last read.
        sb.append("Total MMFF energy: " + this.getEnergy() + "\n");
        return sb.toString();
    }
}
