/*
 * Stand-in for the toolkit's InternalCoordinateSystem: builds the bond lengths, angles, torsions
 * and out-of-plane angles of a molecule over one shared Cartesian array, and its 1-2/1-3 and 1-4
 * atom sets.
 */
package beldetia.marvin.modelling.linalg.internals;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class InternalCoordinateSystem {

    private double[] crd;
    private final List<InternalCoordinate> coordinates = new ArrayList<>();
    private boolean cosAngleEnabled;
    private double linearBondAngleLimit = Math.PI;
    private BitSet[] closeAtoms;
    private BitSet[] close14Atoms;

    /** When on, setM gives angles at or above the linear limit as cosines (type 6). */
    public void setCosAngleEnabled(boolean cosAngleEnabled) {
        this.cosAngleEnabled = cosAngleEnabled;
    }

    public void setLinearBondAngleLimit(double linearBondAngleLimit) {
        this.linearBondAngleLimit = linearBondAngleLimit;
    }

    /**
     * Takes the atoms' coordinates and builds, in this order: a bond length per bond; an angle per
     * pair of neighbours of each atom; a torsion i-j-k-l per bond j-k; three out-of-plane angles
     * per atom with three neighbours.
     */
    public void setM(Molecule mol) {
        int n = mol.getAtomCount();
        crd = new double[3 * n];
        for (int i = 0; i < n; i++) {
            MolAtom atom = mol.getAtom(i);
            crd[3 * i] = atom.getX();
            crd[3 * i + 1] = atom.getY();
            crd[3 * i + 2] = atom.getZ();
        }
        int[][] ctab = mol.getCtab();
        int[][] btab = mol.getBtab();
        int[][] bonds = new int[mol.getBondCount()][];
        for (int i = 0; i < n; i++) {
            for (int j : ctab[i]) {
                if (i < j) {
                    bonds[btab[i][j]] = new int[]{i, j};
                }
            }
        }
        coordinates.clear();
        for (int[] bond : bonds) {
            coordinates.add(new Internals.InternalBondLength(crd, bond));
        }
        for (int j = 0; j < n; j++) {
            for (int a = 0; a < ctab[j].length; a++) {
                for (int b = a + 1; b < ctab[j].length; b++) {
                    int[] atoms = {ctab[j][a], j, ctab[j][b]};
                    InternalCoordinate angle = new Internals.InternalBondAngle(crd, atoms);
                    if (cosAngleEnabled && angle.getValue() >= linearBondAngleLimit) {
                        angle = new Internals.InternalCosAngle(crd, atoms);
                    }
                    coordinates.add(angle);
                }
            }
        }
        for (int[] bond : bonds) {
            for (int i : ctab[bond[0]]) {
                for (int l : ctab[bond[1]]) {
                    if (i != bond[1] && l != bond[0] && i != l) {
                        coordinates.add(new Internals.InternalTorsion(crd, new int[]{i, bond[0], bond[1], l}));
                    }
                }
            }
        }
        for (int j = 0; j < n; j++) {
            if (ctab[j].length == 3) {
                int a = ctab[j][0], b = ctab[j][1], c = ctab[j][2];
                coordinates.add(new Internals.InternalOutOfPlane(crd, new int[]{a, j, b, c}));
                coordinates.add(new Internals.InternalOutOfPlane(crd, new int[]{a, j, c, b}));
                coordinates.add(new Internals.InternalOutOfPlane(crd, new int[]{b, j, c, a}));
            }
        }
        closeAtoms = new BitSet[n];
        close14Atoms = new BitSet[n];
        for (int i = 0; i < n; i++) {
            closeAtoms[i] = new BitSet(n);
            close14Atoms[i] = new BitSet(n);
            for (int j : ctab[i]) {
                closeAtoms[i].set(j);
                for (int k : ctab[j]) {
                    if (k != i) {
                        closeAtoms[i].set(k);
                    }
                }
            }
        }
        for (int i = 0; i < n; i++) {
            for (int j : ctab[i]) {
                for (int k : ctab[j]) {
                    for (int l : ctab[k]) {
                        if (l != i && !closeAtoms[i].get(l)) {
                            close14Atoms[i].set(l);
                        }
                    }
                }
            }
        }
    }

    public InternalCoordinate[] getInternalCoordinates() {
        return coordinates.toArray(new InternalCoordinate[0]);
    }

    public InternalCoordinate[] getInternalsForType(int type) {
        return coordinates.stream().filter(c -> c.getType() == type).toArray(InternalCoordinate[]::new);
    }

    public void removeInternalCoordinate(InternalCoordinate coordinate) {
        coordinates.remove(coordinate);
    }

    /** Puts replacement in the place of old. */
    public void replaceInternalCoordinate(InternalCoordinate old, InternalCoordinate replacement) {
        coordinates.set(coordinates.indexOf(old), replacement);
    }

    /** The shared array, x, y, z per atom. */
    public double[] getCartesianCoordinates() {
        return crd;
    }

    /** Copies crd into the shared array. */
    public void setCartesianCoordinates(double[] crd) {
        System.arraycopy(crd, 0, this.crd, 0, this.crd.length);
    }

    /** Per atom, its 1-2 and 1-3 partners. */
    public BitSet[] getCloseAtoms() {
        return closeAtoms;
    }

    /** Per atom, its 1-4 partners that are not 1-2 or 1-3 partners. */
    public BitSet[] getClose14Atoms() {
        return close14Atoms;
    }
}
