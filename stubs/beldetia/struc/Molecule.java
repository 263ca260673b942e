/*
 * Stand-in for the toolkit's Molecule; holds atoms and bonds and derives its connection tables
 * itself, while CDK's Cycles.sssr finds the smallest set of smallest rings.
 */
package beldetia.struc;

import beldetia.common.util.IntVector;
import beldetia.core.util.BondTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.Atom;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

public class Molecule {

    private final List<MolAtom> atoms = new ArrayList<>();
    private final List<MolBond> bonds = new ArrayList<>();
    private int dim;
    /** Derived tables, dropped whenever an atom or bond is added. */
    private int[][] ctab, btab, sssr;

    public void add(MolAtom atom) {
        atoms.add(atom);
        ctab = btab = sssr = null;
    }

    public void add(MolBond bond) {
        bonds.add(bond);
        bond.getAtom1().bondCount++;
        bond.getAtom2().bondCount++;
        ctab = btab = sssr = null;
    }

    public boolean isEmpty() {
        return atoms.isEmpty();
    }

    /** 0 for a molecule read from SMILES, 3 once it has 3D coordinates. */
    public int getDim() {
        return dim;
    }

    public void setDim(int dim) {
        this.dim = dim;
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int index) {
        return atoms.get(index);
    }

    public int getBondCount() {
        return bonds.size();
    }

    public MolBond getBond(int index) {
        return bonds.get(index);
    }

    public int getCharge(MolAtom atom) {
        return atom.getCharge();
    }

    /** Neighbour atom indices per atom, in bond order. */
    public int[][] getCtab() {
        if (ctab == null) {
            IntVector[] neighbours = new IntVector[atoms.size()];
            for (int i = 0; i < neighbours.length; i++) {
                neighbours[i] = new IntVector();
            }
            for (MolBond bond : bonds) {
                int a = atoms.indexOf(bond.getAtom1());
                int b = atoms.indexOf(bond.getAtom2());
                neighbours[a].add(b);
                neighbours[b].add(a);
            }
            ctab = new int[neighbours.length][];
            for (int i = 0; i < ctab.length; i++) {
                ctab[i] = neighbours[i].toArray();
            }
        }
        return ctab;
    }

    /** Bond index for each pair of atoms, -1 where they are not bonded. */
    public int[][] getBtab() {
        if (btab == null) {
            btab = new int[atoms.size()][atoms.size()];
            for (int[] row : btab) {
                Arrays.fill(row, -1);
            }
            for (int k = 0; k < bonds.size(); k++) {
                int a = atoms.indexOf(bonds.get(k).getAtom1());
                int b = atoms.indexOf(bonds.get(k).getAtom2());
                btab[a][b] = btab[b][a] = k;
            }
        }
        return btab;
    }

    public BondTable getBondTable() {
        return new BondTable(getBtab());
    }

    /** The smallest set of smallest rings, each as atom indices in ring order. */
    public int[][] getSSSR() {
        if (sssr == null) {
            int[][] paths = Cycles.sssr(toAtomContainer()).paths();
            sssr = new int[paths.length][];
            for (int i = 0; i < paths.length; i++) {
                // A path repeats its first atom at the end.
                sssr[i] = Arrays.copyOf(paths[i], paths[i].length - 1);
            }
        }
        return sssr;
    }

    /** The rings of getSSSR as bond indices: bond k joins ring atoms k and k+1, the last closes the ring. */
    public int[][] getSSSRBonds() {
        int[][] rings = getSSSR();
        int[][] ringBonds = new int[rings.length][];
        for (int i = 0; i < rings.length; i++) {
            ringBonds[i] = new int[rings[i].length];
            for (int k = 0; k < rings[i].length; k++) {
                ringBonds[i][k] = getBtab()[rings[i][k]][rings[i][(k + 1) % rings[i].length]];
            }
        }
        return ringBonds;
    }

    /** Size of the smallest SSSR ring of each atom, 0 outside rings. */
    public int[] getSmallestRingSizeForIdx() {
        int[] sizes = new int[atoms.size()];
        for (int[] ring : getSSSR()) {
            for (int atom : ring) {
                if (sizes[atom] == 0 || sizes[atom] > ring.length) {
                    sizes[atom] = ring.length;
                }
            }
        }
        return sizes;
    }

    /** For each atom, the indices into getSSSR of the rings that hold it. */
    public int[][] getSSSRIdxesForAtoms() {
        IntVector[] ringIdxes = new IntVector[atoms.size()];
        for (int i = 0; i < ringIdxes.length; i++) {
            ringIdxes[i] = new IntVector();
        }
        int[][] rings = getSSSR();
        for (int r = 0; r < rings.length; r++) {
            for (int atom : rings[r]) {
                ringIdxes[atom].add(r);
            }
        }
        int[][] result = new int[ringIdxes.length][];
        for (int i = 0; i < result.length; i++) {
            result[i] = ringIdxes[i].toArray();
        }
        return result;
    }

    /** Sets each atom's state from its bonds: a triple or two double bonds sp, one double or aromatic bond sp2, else sp3. */
    public void calcHybridization() {
        int[] doubles = new int[atoms.size()];
        int[] triples = new int[atoms.size()];
        for (int i = 0; i < atoms.size(); i++) {
            for (int j : getCtab()[i]) {
                int type = bonds.get(getBtab()[i][j]).getType();
                if (type == 2 || type == 4) {
                    doubles[i]++;
                } else if (type == 3) {
                    triples[i]++;
                }
            }
            atoms.get(i).setHybridizationState(triples[i] > 0 || doubles[i] > 1 ? 1 : doubles[i] == 1 ? 2 : 3);
        }
    }

    /** Turns each atom's implicit hydrogens into H atoms on single bonds. */
    public void addExplicitHydrogens() {
        int count = atoms.size();
        for (int i = 0; i < count; i++) {
            MolAtom atom = atoms.get(i);
            for (int h = 0; h < atom.getImplicitHcount(); h++) {
                MolAtom hydrogen = new MolAtom(1);
                add(hydrogen);
                add(new MolBond(atom, hydrogen, 1));
            }
            atom.setImplicitHcount(0);
        }
    }

    /** The same structure as a CDK atom container, atoms and bonds in the same order. */
    public IAtomContainer toAtomContainer() {
        IAtomContainer container = SilentChemObjectBuilder.getInstance().newAtomContainer();
        for (MolAtom atom : atoms) {
            container.addAtom(new Atom(atom.getAtno(), atom.getImplicitHcount(), atom.getCharge()));
        }
        for (MolBond bond : bonds) {
            int type = bond.getType();
            container.addBond(atoms.indexOf(bond.getAtom1()), atoms.indexOf(bond.getAtom2()),
                    type == 3 ? IBond.Order.TRIPLE : type == 2 ? IBond.Order.DOUBLE : IBond.Order.SINGLE);
        }
        return container;
    }
}
