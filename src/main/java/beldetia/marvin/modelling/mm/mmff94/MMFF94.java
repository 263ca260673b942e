/*
 * Sets up an MMFF94 force field for one molecule or a list of molecules and serves its energy and
 * gradient to a gradient optimizer. Preparing a molecule wraps it in an MMFFMolecule, then looks
 * up a parameter for each of its internal coordinates to build bond, angle, torsion, out-of-plane
 * and stretch-bend terms. Charge and van der Waals terms are added last, and the full list is
 * filtered by the enabled-component bit set. Every energy, gradient, coordinate and variable
 * accessor reads currentMolecule, so init must run before optimize. optimizeAll moves each stored
 * molecule into currentMolecule in turn.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.modelling.linalg.GradientOptimization;
import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;
import beldetia.marvin.modelling.mm.ForceField;
import beldetia.marvin.modelling.struc.MolGeom;
import beldetia.marvin.modelling.util.SimpleCanceller;
import beldetia.struc.Molecule;

import java.util.BitSet;
import java.util.ListIterator;
import java.util.Vector;

public class MMFF94 implements ForceField {

    /**
     * Type codes run from 100 to 106, so subtracting BOND_STRETCHING maps them onto bits 0 to 6 of
     * enabledComponents.
     */
    public static final int BOND_STRETCHING = 100;
    public static final int ANGLE_BENDING = 101;
    public static final int STRETCH_BENDING = 102;
    public static final int OUT_OF_PLANE = 103;
    public static final int TORSION = 104;
    public static final int COULOMB = 105;
    public static final int VAN_DER_WAALS = 106;
    public static final int DUMMY_ATOM = 0;
    /**
     * Factor that getFunctionValue and getFunctionGradient apply to the raw energy and gradient;
     * getScaleForOptimizer also hands it to the optimizer.
     */
    private double scale = 0.0015936001019904065;
    /**
     * Set as the optimizer's gradient RMS limit each time optimize runs.
     */
    private double gradientRMSLimit = 0.0001;
    /**
     * One parameter set is shared by all instances, and collectComponents locks on it while it
     * reads the tables.
     */
    private static final Parameters parameters = Parameters.getMMFFParameters();
    /**
     * Stays null unless the array form of init has run; while it is null, optimizeAll and
     * getMolecules fall back to currentMolecule.
     */
    private Vector molecules = null;
    /**
     * Set by the single-molecule init, by optimizeAll and by getMolecules(true); all per-molecule
     * methods act on it.
     */
    private MMFFMolecule currentMolecule;
    private boolean initialized = false;
    /**
     * Bit i stands for type code 100 + i.
     */
    private BitSet enabledComponents = new BitSet();
    private SimpleCanceller canceller = null;
    private boolean forceFieldCorrupted = false;

    public MMFF94() {
        // Starting with all seven bits set lets setUsedComponents take its copy-everything path
        // unless disable is called before init.
        enableAllEnergyComp();
    }

    public synchronized static Parameters getParameters() {
        return parameters;
    }

    /**
     * Prepares each molecule into a new list and returns false at the first failure, leaving the
     * molecules prepared so far in the list. Neither currentMolecule nor initialized is touched
     * here, so optimizeAll takes its molecules from the list.
     */
    public boolean init(Molecule[] moleculeArr) {
        molecules = new Vector();
        for (int i = 0; i < moleculeArr.length; i++) {
            try {
                molecules.add(prepareMolecule(moleculeArr[i]));
            } catch (MMFF94Exception ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * On failure it prints the stack trace, returns false and leaves the previous currentMolecule
     * in place.
     */
    @Override
    public boolean init(Molecule m) {
        try {
            currentMolecule = this.prepareMolecule(m);
        } catch (MMFF94Exception ex) {
            ex.printStackTrace();
            return false;
        }
        initialized = true;
        return true;
    }

    /**
     * Assigns atom types,
     * creates a MMFFmolecule,
     * sets up energy components
     *
     * @throws MMFF94Exception if the molecule is null, empty or a parameter is missing
     */
    private MMFFMolecule prepareMolecule(Molecule molecule) throws MMFF94Exception {
        if (molecule == null) {
            throw new MMFF94Exception("Molecule is null!");
        }
        if (molecule.isEmpty()) {
            throw new MMFF94Exception("Empty molecule!");
        }
        MMFFMolecule mmffMolecule = new MMFFMolecule(molecule);
        // collectComponents must run first, because it fills allComponents, which
        // setUsedComponents then filters.
        collectComponents(mmffMolecule);
        setUsedComponents(mmffMolecule);
        return mmffMolecule;
    }

    public void enableAllEnergyComp() {
        // The end index of BitSet.set is exclusive, so this sets bits 0 through 6.
        enabledComponents.set(0, 7);
    }

    public BitSet getEnabledComponent() {
        return enabledComponents;
    }

    public boolean isEnabled(int forceField) {
        // A code below 100 gives a negative bit index, and BitSet then throws
        // IndexOutOfBoundsException.
        return enabledComponents.get(forceField - BOND_STRETCHING);//StrechBend is 102, so -100 gives 2
    }

    public void enable(int forceField) {
        enabledComponents.set(forceField - BOND_STRETCHING, true);
    }

    public void disable(int forceField) {
        enabledComponents.set(forceField - BOND_STRETCHING, false);
    }

    @Override
    public void disableEnergyComponent(BitSet bitSet) {
        throw new UnsupportedOperationException("Not supported!");
    }

    /**
     * The enabled set is read only here, so a later enable or disable changes a molecule's terms
     * only after this runs again, for example through init.
     */
    public void setUsedComponents(MMFFMolecule mmffMolecule) {
        // Seven set bits count as everything enabled and skip the per-component type check;
        // otherwise only components whose getType passes isEnabled are kept, in list order.
        if (this.getEnabledComponent().cardinality() == 7) {
            mmffMolecule.usedComponents = new MMFFComponent[mmffMolecule.allComponents.size()];
            mmffMolecule.allComponents.toArray(mmffMolecule.usedComponents);
        } else {
            Vector components = new Vector();
            for (int i = 0; i < mmffMolecule.allComponents.size(); i++) {
                MMFFComponent com = (MMFFComponent) mmffMolecule.allComponents.get(i);
                if (isEnabled(com.getType())) {
                    components.add(com);
                }
            }
            mmffMolecule.usedComponents = new MMFFComponent[components.size()];
            components.toArray(mmffMolecule.usedComponents);
        }
    }

    /**
     * Runs entirely under the lock on the shared parameters. A missing bond or stretch-bend
     * parameter aborts with MMFF94Exception. A missing torsion or out-of-plane parameter instead
     * drops that coordinate from the coordinate system.
     */
    private Vector collectComponents(MMFFMolecule mmffMolecule) throws MMFF94Exception {
        Vector comList;
        synchronized (parameters) {
            comList = new Vector();
            // The molecule keeps this same Vector, so the components added at the end of the
            // method appear in its allComponents.
            mmffMolecule.setAllComponents(comList);
            comList.clear();

            InternalCoordinate[] intCoordinates;
            intCoordinates = mmffMolecule.getIntCoordSystem().getInternalCoordinates();            
            for (int i = 0; i < intCoordinates.length; i++) {
                int[] indeces = intCoordinates[i].getAtomIndeces();
                int coordType = intCoordinates[i].getType();

                // Types are sorted by the table each one is looked up in: 1 bond, 2 and 6 angle, 3
                // torsion, 4 out-of-plane.
                switch (coordType) {
                    case 1:
                        // A bond without parameters makes the whole preparation fail, and init
                        // then returns false.
                        FFComponentProvider bond = parameters.getBondHashMap().getParams(indeces, mmffMolecule);                        
                        if (bond == null) {
                            throw new MMFF94Exception("This bond parameter is not specified! Indeces: " + indeces[0] + " " + indeces[1]);
                        }
                        mmffMolecule.bondComponents.add(bond.getComponent(intCoordinates[i], mmffMolecule));
                        break;

                    // Cases 2 and 6 build angle terms in the same way, choosing the parameter row
                    // by the angle type code from Tools together with the atom indices.
                    case 2: {
                        int angleCode = Tools.getAngleType(indeces, mmffMolecule);
                        mmffMolecule.angleComponents.add(
                                parameters.getAngleHashMap().getParams(angleCode, indeces, mmffMolecule).getComponent(intCoordinates[i], mmffMolecule));
                    }
                    break;

                    case 6: {
                        int angleCode = Tools.getAngleType(indeces, mmffMolecule);
                        mmffMolecule.angleComponents.add(
                                parameters.getAngleHashMap().getParams(angleCode, indeces, mmffMolecule).getComponent(intCoordinates[i], mmffMolecule));
                    }
                    break;

                    case 3: {
                        int torsionCode = Tools.getTorsionType(indeces, mmffMolecule);
                        FFComponentProvider torsionParam = parameters.getTorsionHashMap().getParams(torsionCode, indeces, mmffMolecule);                        
                        // No torsion parameter: the coordinate is removed so no torsion term
                        // covers it, and the break leaves only the switch.
                        if (torsionParam == null) {
                            mmffMolecule.getIntCoordSystem().removeInternalCoordinate(intCoordinates[i]);
                            break;
                        }
                        mmffMolecule.torsionComponents.add(torsionParam.getComponent(intCoordinates[i], mmffMolecule));
                    }
                    break;

                    case 4: {
                        FFComponentProvider out_pl_angle = parameters.getOutOfPlanHashMap().getParams(indeces, mmffMolecule);
                        // Falls back to a row keyed only by the central atom's type, taken from
                        // indeces[1], with zeros for the other positions.
                        if (out_pl_angle == null) {
                            int ta = Tools.getAtomType(indeces[1], mmffMolecule);
                            FFComponentProvider defaultOutOfPlane = parameters.getOutOfPlanHashMap().getParams(0, ta, 0, 0);
                            if (defaultOutOfPlane == null) {
                                // With no default row either, this out-of-plane coordinate is
                                // removed from the system.
                                mmffMolecule.getIntCoordSystem().removeInternalCoordinate(intCoordinates[i]);
                                break;
                            }
                            mmffMolecule.outOfPlaneComponents.add(defaultOutOfPlane.getComponent(intCoordinates[i], mmffMolecule));
                            break;
                        }
                        mmffMolecule.outOfPlaneComponents.add(out_pl_angle.getComponent(intCoordinates[i], mmffMolecule));
                    }
                    break;

                    // Coordinates of any other type are removed, so the system keeps only types
                    // that were handled above.
                    default:
                        mmffMolecule.getIntCoordSystem().removeInternalCoordinate(intCoordinates[i]);
                        break;
                }
            }                           
            // Only type-2 angles get stretch-bend terms; this loop runs after the main loop, so it
            // sees the coordinate system after any removals.
            InternalCoordinate[] strbIntCoord = mmffMolecule.getIntCoordSystem().getInternalsForType(2);                        
            for (int i = 0; i < strbIntCoord.length; i++) {        
                // This first lookup only checks that a parameter exists; the component itself
                // comes from a second lookup keyed by the angle code.
                FFComponentProvider stretchBendProv =
                            parameters.getStretchBendHashMap().getParams(strbIntCoord[i].getAtomIndeces(), mmffMolecule);
                if (stretchBendProv == null) {
                    throw new MMFF94Exception("A stretch bend parameter is not specified!");
                }

                //Angles in three-membered rings of four-connected carbons get no stretch bend:
                int[] strbindeces = strbIntCoord[i].getAtomIndeces();
                int[][] ctab = mmffMolecule.getMolecule().getCtab();
                // For example, an angle inside a cyclopropane ring whose three carbons each have
                // four neighbours in ctab is skipped, while a three-membered ring containing a
                // nitrogen still gets a term.
                if (!(Tools.getRing(strbindeces, mmffMolecule).length == 3
                        && mmffMolecule.getMolecule().getAtom(strbindeces[0]).getAtno() == 6
                        && mmffMolecule.getMolecule().getAtom(strbindeces[1]).getAtno() == 6
                        && mmffMolecule.getMolecule().getAtom(strbindeces[2]).getAtno() == 6
                        && ctab[strbindeces[0]].length == 4
                        && ctab[strbindeces[1]].length == 4
                        && ctab[strbindeces[2]].length == 4)) {
                    int angleCode = Tools.getAngleCode(strbIntCoord[i].getAtomIndeces(), mmffMolecule);
                    mmffMolecule.stretchBendComponents.add(
                            parameters.getStretchBendHashMap().getParams(angleCode, strbIntCoord[i].getAtomIndeces(), mmffMolecule).getComponent(strbIntCoord[i], mmffMolecule));
                }
            }
       
            // The bonded terms are appended in a fixed order (bond, angle, torsion, out-of-plane,
            // stretch-bend), and usedComponents keeps that order.
            comList.addAll(mmffMolecule.bondComponents);
            comList.addAll(mmffMolecule.angleComponents);
            comList.addAll(mmffMolecule.torsionComponents);
            comList.addAll(mmffMolecule.outOfPlaneComponents);
            comList.addAll(mmffMolecule.stretchBendComponents);
            // Charges and van der Waals objects are created here; appending them before this call
            // would add nulls or stale objects.
            mmffMolecule.updateChargesAndVdw();

            comList.add(mmffMolecule.charges);
            comList.add(mmffMolecule.vanDerWaals);

        }
        return comList;
    }

    /**
     * Needs currentMolecule to be set. The return value is the optimizer's run result, and
     * GradientOptimizationException passes through to the caller.
     */
    public boolean optimize() throws GradientOptimization.GradientOptimizationException {
        //if molecule dim is not 3D, then we call marvin's Clean plugin:
        if (currentMolecule.getMolecule().getDim() < 3) {
            Cleaner.clean(currentMolecule.getMolecule(), 3, "[mmff94]");
            // Cleaning changes the Molecule's coordinates, so currentMolecule is rebuilt from it
            // and the coordinate system and terms start from the new 3D geometry.
            this.init(currentMolecule.getMolecule());
        }
        GradientOptimization opt = new GradientOptimization(this);
        opt.setGradientRMSLimit(gradientRMSLimit);
        return opt.run();
    }

    /**
     * With no list this is plain optimize. Otherwise it goes on after a molecule fails and returns
     * false if any one failed, but an exception stops the loop.
     */
    public boolean optimizeAll() throws GradientOptimization.GradientOptimizationException {
        if (molecules == null) {
            return this.optimize();
        }
        boolean ok = true;
        ListIterator it = molecules.listIterator();
        while (it.hasNext()) {
            currentMolecule = (MMFFMolecule) it.next();
            if (!this.optimize()) {
                ok = false;
            }
            // optimize prepares a molecule below 3D again; the list keeps the new one.
            it.set(currentMolecule);
        }
        return ok;
    }

    @Override
    public double getEnergy() {
        return currentMolecule.getEnergy();
    }

    @Override
    public double[] getForceFieldGradient() {
        return currentMolecule.getGradient();
    }

    /**
     *
     * @return molecule with the coordinates that the optimizer used as the last step
     */
    @Override
    public Molecule getMoleculeWithLastUsedCoordinates() {
        // The flat array holds x, y, z for each atom in turn, so atom i reads entries 3i to 3i+2.
        // The values are written into the wrapped Molecule itself, which is then returned.
        double[] coord = currentMolecule.getIntCoordSystem().getCartesianCoordinates();
        int index = 0;
        Molecule m = currentMolecule.getMolecule();
        for (int i = 0; i < m.getAtomCount(); i++) {
            m.getAtom(i).setX(coord[index++]);
            m.getAtom(i).setY(coord[index++]);
            m.getAtom(i).setZ(coord[index++]);
        }
        return m;
    }

    /**
     *
     * @param copyCRDs Set this true if you want to overwrite original coordinates.
     * If false, then only the molecular structure will be returned.
     */
    public Molecule[] getMolecules(boolean copyCRDs) {
        if (molecules == null) {
            return new Molecule[]{getMoleculeWithLastUsedCoordinates()};
        }
        Molecule[] mols = new Molecule[molecules.size()];
        if (copyCRDs) {
            for (int i = 0; i < mols.length; i++) {
                currentMolecule = (MMFFMolecule)molecules.get(i);
                mols[i] = getMoleculeWithLastUsedCoordinates();
            }
        }
        else {
            for (int i = 0; i < mols.length; i++) {
                mols[i] = ((MMFFMolecule)molecules.get(i)).getMolecule();
            }
        }
        return mols;
    }

    public Vector getMMFFComponents(int type) {
        return currentMolecule.getMMFFComponents(type);
    }

    /**
     * Retraun the internal representation of the current molecule.
     * @return MMFFMolecule which contains all informations about the
     * energy component and coordinates
     */
    public MMFFMolecule getMMFFMolecule() {
        return this.currentMolecule;
    }

    @Override
    public double[] getNumericDerivates() {
        // This force field gives no numeric derivatives.
        return null;
    }

    @Override
    public double getScaleForOptimizer() {
        return this.scale;
    }

    @Override
    @Deprecated
    public boolean isInit() {
        return initialized;
    }

    @Override
    public void setAngleScaleAtDihedralsLimit(double angleScaleAtDihedralsLimit) {
        throw new UnsupportedOperationException("Not supported!");
    }

    @Override
    public void setAngleScaleAtInversionLimit(double angleScaleAtInversionLimit) {
        throw new UnsupportedOperationException("Not supported!");
    }

    @Override
    public double getEqulibriumBondLength(int atom1Index, int atom2Index) {
        return currentMolecule.getEqBondLength(atom1Index, atom2Index);
    }

    @Override
    public boolean isForceFieldCorrupted() {
        return forceFieldCorrupted;
    }

    @Override
    public void clearForceFieldCorrupted() {
        forceFieldCorrupted = false;
    }

    @Override
    public void setCanceller(beldetia.marvin.modelling.util.SimpleCanceller sc) {
        this.canceller = sc;
    }

    /**
     * Without a canceller the run is never cancelled.
     */
    public boolean isCancelled() {
        if (canceller == null) {
            return false;
        }
        return canceller.isCancelled();
    }

    public void copyCoordinatesFrom(double[] incoming) {
        //Needed for the new cartesian coordinates:
        currentMolecule.setCrdChanged(true);
        MolGeom.arrayCopy(incoming, currentMolecule.getCoordinates());
    }

    @Override
    public void setCrd(double[] crd) {
        // Marking the change makes the next energy or gradient read recompute instead of returning
        // the cached values.
        currentMolecule.getIntCoordSystem().setCartesianCoordinates(crd);
        currentMolecule.setCrdChanged(true);
    }

    @Override
    public void setScaleForOptimizer(double scale) {
        this.scale = scale;
    }

    public void setGradientRMSLimit(double gradientRMSLimit) {
        this.gradientRMSLimit = gradientRMSLimit;
    }

    /**
     * Both the gradient and the energy are multiplied by scale, so a raw energy E is reported as E
     * times scale, keeping the function and its gradient consistent.
     */
    public double[] getFunctionGradient() {
        return JLinAlg.VectScale(currentMolecule.getGradient(), scale);
    }

    public double getFunctionValue() {
        return currentMolecule.getEnergy() * scale;
    }

    public double[] getVariables() {
        return currentMolecule.getCoordinates();
    }

    public void print() {
    }

    public void print(String s) {
    }

    /**
     * Stores the optimizer's coordinates, marks them changed and always returns true.
     */
    public boolean setVariables(double[] variables) {
        currentMolecule.getIntCoordSystem().setCartesianCoordinates(variables);
        currentMolecule.setCrdChanged(true);
        return true;
    }

    /**
     * The pair's long-range energy is its electrostatic energy plus its van der Waals energy; the
     * derivative below adds the two parts in the same way.
     */
    public double getLongRange_E(int atom1, int atom2) {
        return currentMolecule.getElectr_E(atom1, atom2) + currentMolecule.getVDW_E(atom1, atom2);
    }

    public double getLongRange_dE(int atom1, int atom2) {
        return currentMolecule.getElectr_dE(atom1, atom2) + currentMolecule.getVDW_dE(atom1, atom2);
    }

    @Override
    public String toString() {
        return currentMolecule.toString();
    }
}
