/*
 * Stand-in for the toolkit's MolBond; a plain record of the two atoms and the bond type does the
 * work.
 */
package beldetia.struc;

public class MolBond {

    private final MolAtom atom1;
    private final MolAtom atom2;
    private final int type;

    /**
     * @param type 1, 2 or 3 for single, double or triple bonds, 4 for aromatic
     */
    public MolBond(MolAtom atom1, MolAtom atom2, int type) {
        this.atom1 = atom1;
        this.atom2 = atom2;
        this.type = type;
    }

    public MolAtom getAtom1() {
        return atom1;
    }

    public MolAtom getAtom2() {
        return atom2;
    }

    public int getType() {
        return type;
    }
}
