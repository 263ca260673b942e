/*
 * Stand-in for the toolkit's MolAtom; a plain record of one atom's element, charge, atom map,
 * implicit hydrogens, hybridization state and coordinates does the work.
 */
package beldetia.struc;

public class MolAtom {

    private final int atno;
    private int charge;
    private int atomMap;
    private int implicitHcount;
    private int hybridizationState;
    private double x, y, z;
    /** Counted by Molecule.add(MolBond). */
    int bondCount;

    public MolAtom(int atno) {
        this.atno = atno;
    }

    public int getAtno() {
        return atno;
    }

    public int getCharge() {
        return charge;
    }

    public void setCharge(int charge) {
        this.charge = charge;
    }

    public int getAtomMap() {
        return atomMap;
    }

    public void setAtomMap(int atomMap) {
        this.atomMap = atomMap;
    }

    public int getImplicitHcount() {
        return implicitHcount;
    }

    public void setImplicitHcount(int implicitHcount) {
        this.implicitHcount = implicitHcount;
    }

    /** 1 for sp, 2 for sp2, 3 for sp3, as Molecule.calcHybridization sets it. */
    public void setHybridizationState(int hybridizationState) {
        this.hybridizationState = hybridizationState;
    }

    public int getBondCount() {
        return bondCount;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setZ(double z) {
        this.z = z;
    }
}
