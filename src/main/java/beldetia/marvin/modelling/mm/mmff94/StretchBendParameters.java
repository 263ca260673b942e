/*
 * Holds stretch-bend parameters (type, atom indices, two force constants, source) from the
 * parameter table and turns them into a StretchBendComponent for an angle coordinate. getComponent
 * finds the molecule's bond-stretching components for IJ and JK and its angle-bending component
 * for IJK. It links them to the new component and copies their equilibrium lengths and angle into
 * it, together with this object's force constants. Those bond and angle components must already
 * exist in the molecule, or an IllegalArgumentException is thrown. The last component built is
 * kept so getOptimalValues can report its equilibrium values.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Parameters used to calculate stretch-bending component.
 */
public class StretchBendParameters extends MultipleFFComponentProvider
        implements FFComponentProvider {

    /* Stretch bending type identifier */
    protected int sbt;

    /* Indeces (map) of adjacent atoms in the structure */
    private int atomI;
    private int atomJ;
    private int atomK;

    /* Force constants */
    private double kbaIJK;
    private double kbaKJI;

    /* Comment */
    private String source;

    /**
     * Overwritten on every getComponent call, so when one parameters object serves several angles,
     * getOptimalValues reflects only the latest.
     */
    private StretchBendComponent component;

    public int getSbt() {
        return sbt;
    }

    public void setSbt(int sbt) {
        this.sbt = sbt;
    }

    public int getI() {
        return atomI;
    }

    public void setI(int atomI) {
        this.atomI = atomI;
    }

    public int getJ() {
        return atomJ;
    }

    public void setJ(int atomJ) {
        this.atomJ = atomJ;
    }

    public int getK() {
        return atomK;
    }

    public void setK(int atomK) {
        this.atomK = atomK;
    }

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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public MMFFComponent getComponent(InternalCoordinate coordinate, MMFFMolecule molecule) {
        component = new StretchBendComponent();

        int[] indeces = coordinate.getAtomIndeces();
        BondComponent[] bonds = findBondComponents(molecule, indeces);
        AngleComponent angle = findAngleComponent(molecule, indeces);
        
        component.setComponents(bonds, angle);
        // Coordinate order is bond IJ, bond KJ, angle, matching the order of the B-matrix lines in
        // StretchBendComponent.
        InternalCoordinate[] coords = new InternalCoordinate[3];
        coords[0] = bonds[0].getInternalCoordinates()[0];
        coords[1] = bonds[1].getInternalCoordinates()[0];
        coords[2] = coordinate;
        component.setInternalCoordinates(coords);

        // The equilibrium lengths and angle come from the matched bond and angle components, not
        // from this parameters object.
        component.setRij0(bonds[0].getR0());
        component.setRkj0(bonds[1].getR0());
        component.setTheta0(angle.getTheta0());
        component.setKbaIJK(getKbaIJK());
        component.setKbaKJI(getKbaKJI());
        return component;
    }

    /**
     * In a single pass, a bond matching I–J fills slot 0 and one matching J–K fills slot 1, in
     * either atom order; it returns as soon as both are set. For indices {3, 5, 8}, a stored bond
     * (5, 3) fills slot 0 and (8, 5) fills slot 1. If either is missing, IllegalArgumentException
     * is thrown.
     */
    private BondComponent[] findBondComponents(MMFFMolecule molecule, int[] indeces) {
        BondComponent[] bonds = new BondComponent[2];
        MMFFComponent[] comps = molecule.getMMFFCompArray(MMFF94.BOND_STRETCHING);
        int[][] compIndeces = molecule.getMMFFCompIndeces(MMFF94.BOND_STRETCHING);

        int atom1;
        int atom2;
        for(int i = 0; i < comps.length; i++) {
            atom1 = compIndeces[i][0];
            atom2 = compIndeces[i][1];
            if((indeces[0] == atom1 && indeces[1] == atom2)
                    || (indeces[0] == atom2 && indeces[1] == atom1)) {

                bonds[0] = (BondComponent) comps[i];
                if(bonds[1] != null) {
                    return bonds;
                }
            }
            if((indeces[1] == atom1 && indeces[2] == atom2)
                    || (indeces[1] == atom2 && indeces[2] == atom1)) {

                bonds[1] = (BondComponent) comps[i];
                if(bonds[0] != null) {
                    return bonds;
                }
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Matches on the central atom and on the outer pair in either order, so {4, 2, 7} also finds a
     * stored {7, 2, 4}; no match throws IllegalArgumentException.
     */
    private AngleComponent findAngleComponent(MMFFMolecule molecule, int[] indeces) {
        MMFFComponent[] comps = molecule.getMMFFCompArray(MMFF94.ANGLE_BENDING);
        int[][] compIndeces = molecule.getMMFFCompIndeces(MMFF94.ANGLE_BENDING);

        for(int i = 0; i < comps.length; i++) {
            if(indeces[1] == compIndeces[i][1]
                    && ((indeces[0] == compIndeces[i][0] && indeces[2] == compIndeces[i][2])
                    || (indeces[0] == compIndeces[i][2] && indeces[2] == compIndeces[i][0]))) {

                return (AngleComponent) comps[i];
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Valid only after getComponent: until then component is null and this call throws a
     * NullPointerException.
     */
    @Override
    public double[] getOptimalValues() {
        return new double[]{component.getRij0(), component.getRkj0(), component.getTheta0()};
    }


}
