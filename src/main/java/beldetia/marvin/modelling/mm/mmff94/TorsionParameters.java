/*
 * Holds one torsion parameter set read from XML (TT, the four values i to l, V1 to V3 and a
 * source) and turns it into a TorsionComponent for a given dihedral coordinate. getComponent
 * copies the V constants and links the component to the molecule's two angle-bending components
 * that share the dihedral's atoms. The dihedral comes first in the coordinate array, followed by
 * the coordinate of each of those angle components.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

public class TorsionParameters extends MultipleFFComponentProvider implements FFComponentProvider {

    protected int tt;

    private int i;

    private int j;

    private int k;

    private int l;

    private double v1;

    private double v2;

    private double v3;

    private String source;

    public int getTt() {
        return tt;
    }

    public void setTt(int ttd) {
        this.tt = ttd;
    }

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

    public int getL() {
        return l;
    }

    public void setL(int l) {
        this.l = l;
    }

    public double getV1() {
        return v1;
    }

    public void setV1(double v1) {
        this.v1 = v1;
    }

    public double getV2() {
        return v2;
    }

    public void setV2(double v2) {
        this.v2 = v2;
    }

    public double getV3() {
        return v3;
    }

    public void setV3(double v3) {
        this.v3 = v3;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public MMFFComponent getComponent(InternalCoordinate comp, MMFFMolecule mol) {
        // The molecule's angle-bending components must already exist, since findAngleComponents
        // searches them.
        TorsionComponent c = new TorsionComponent();
        c.setV1(v1);
        c.setV2(v2);
        c.setV3(v3);
        int[] aInds = comp.getAtomIndeces();
        AngleComponent[] aComps = findAngleComponents(mol, aInds);
        InternalCoordinate[] coords = new InternalCoordinate[3];
        coords[0] = comp;
        coords[1] = aComps[0].getInternalCoordinates()[0];
        coords[2] = aComps[1].getInternalCoordinates()[0];
        c.setAngleComponents(findAngleComponents(mol, aInds));
        // This allocates the B-matrix slots that the component's update fills.
        c.setInternalCoordinates(coords);
        return c;
    }

    /**
     * Slot 0 receives the angle centred on atom 1 with ends 0 and 2, and slot 1 the angle centred
     * on atom 2 with ends 1 and 3, each matched in either end order. The search returns as soon as
     * both slots are filled. It throws IllegalArgumentException if either angle is not found.
     */
    private AngleComponent[] findAngleComponents(MMFFMolecule mol, int[] aInds) {
        AngleComponent[] retval = new AngleComponent[2];
        MMFFComponent[] comps = mol.getMMFFCompArray(MMFF94.ANGLE_BENDING);
        int[][] compInds = mol.getMMFFCompIndeces(MMFF94.ANGLE_BENDING);
        for (int i = 0; i < comps.length; i++) {
            if (aInds[1] == compInds[i][1] && (aInds[0] == compInds[i][0] && aInds[2] == compInds[i][2] || aInds[2] == compInds[i][0] && aInds[0] == compInds[i][2])) {
                retval[0] = (AngleComponent) comps[i];
                if (retval[1] != null) return retval;
            }
            if (aInds[2] == compInds[i][1] && (aInds[1] == compInds[i][0] && aInds[3] == compInds[i][2] || aInds[3] == compInds[i][0] && aInds[1] == compInds[i][2])) {
                retval[1] = (AngleComponent) comps[i];
                if (retval[0] != null) return retval;
            }
        }
        throw new IllegalArgumentException();
    }

    @Override
    public double[] getOptimalValues() {
        return null;
    }
}
