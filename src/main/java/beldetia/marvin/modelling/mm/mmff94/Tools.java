package beldetia.marvin.modelling.mm.mmff94;

import beldetia.common.util.IntVector;
import beldetia.core.util.BondTable;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.modelling.mm.mmff94.extra.Substructure3DSearch_MMFF;
import beldetia.struc.Molecule;

import java.io.IOException;

/**
 * Utility class for miscellaneous auxiliary functions.
 */
public class Tools {

    /**
     * Returns the row of an element in the PeriodicTable on the basis of its Z.
     * @param Z atomic number of the observed element.
     * @return zero based row of the element (e.g. hydrogen -> 0, chlorine -> 2)
     */
    public static int getRowInPeriodicTable(int Z) {
        // Row boundaries are the noble gases' Z plus one. For example, Z=17 gives 2. Rows 6 and 7
        // both return 5, and Z of 0 or below gives 0.
        if (Z < 3) {
            return 0;   // row 1
        } else if (Z < 11) {
            return 1;   // row 2
        } else if (Z < 19) {
            return 2;   // row 3
        } else if (Z < 37) {
            return 3;   // row 4
        } else if (Z < 55) {
            return 4;   // row 5
        } else if (Z < 87) {
            return 5;   // row 6
        }
        return 5;   // row 7
    }

    /**
     * Determines whether the template molecule is involved in the molecular structure at
     * the indeces given.
     * @param smiles a smiles string of the first molecule
     * @param indeces indeces of atoms in the second molecule
     * @param mmffMol molecular structure
     * @return true if the match is found, false otherwise
     */
    static boolean matchSmilesPattern(String smiles, int[] indeces, MMFFMolecule mmffMol) {
        SmilesImport importer = new SmilesImport();
        Molecule mol1 = new Molecule();
        try {
            importer.readMol(smiles, mol1);
        } catch (IOException ex) {
            System.err.println("Cannot read smiles string!");
            ex.printStackTrace();
        }

        Substructure3DSearch_MMFF s1 = new Substructure3DSearch_MMFF();
        s1.setIgnoreCharge(true);
        s1.setIgnoreQueryProperties(false);
        s1.setIgnoreGeometryMatching(true, 0);

        s1.setMolecules(mol1, mmffMol.getMolecule());
        // With fewer indeces than query atoms, only query atoms with atom map 1 are pinned. The
        // given atoms are tried in both orders: the first pinning uses indeces[0], indeces[1], and
        // the second swaps them. This needs at least two indeces and at most two mapped atoms.
        // With three, 1 - index would become -1.
        if (indeces.length < mol1.getAtomCount()) {
            int[] frozenMatch1 = new int[mol1.getAtomCount()];
            int[] frozenMatch2 = new int[mol1.getAtomCount()];
            int index = 0;
            for (int i = 0; i < frozenMatch1.length; i++) {
                if (mol1.getAtom(i).getAtomMap() == 1) {
                    frozenMatch1[i] = indeces[index];
                    frozenMatch2[i] = indeces[1 - index];
                    index++;
                } else {
                    frozenMatch1[i] = -1;
                    frozenMatch2[i] = -1;
                }
            }
            s1.setFrozenMatch(frozenMatch1);
            boolean found1 = s1.findFirst();
            
            s1.setFrozenMatch(frozenMatch2);
            boolean found2 = s1.findFirst();
            // A match in either orientation counts.
            if(!found1 && !found2) {
                return false;
            }
            return true;
        } else {
            // Otherwise the search is confined to the given atoms.
            s1.restrictMatching(indeces);
            return s1.findFirst();
        }
    }

    /**
     * Returns atom type of the atom in the molecule.
     * @param index (map) index of the atom.
     * @param mol Molecule that contains the atom.
     * @return atom type
     */
    public static int getAtomType(int index, MMFFMolecule mol) {
        return mol.getAtomTypes()[index];
    }

    /**
     * Returns the value of the bond type of the bond between the atoms whose indeces
     * are given in the array.
     * @param indeces atom indeces
     * @param mol Molecule which contains the two atoms
     * @return the bond type
     */
    public static int getBondType(int[] indeces, MMFFMolecule mol) {
        // On first use, builds an atomCount x atomCount matrix from the bond components and caches
        // it on the molecule. It is not rebuilt later. Unbonded pairs read as 0, which is the same
        // as bond type 0.
        if (mol.adjacency == null) {
            int atomCnt = mol.getMolecule().getAtomCount();
            mol.adjacency = new int[atomCnt][atomCnt];
            MMFFComponent[] comps = mol.getMMFFCompArray(MMFF94.BOND_STRETCHING);
            int[][] compIndeces = mol.getMMFFCompIndeces(MMFF94.BOND_STRETCHING);
            int a1, a2;
            for (int i = 0; i < comps.length; i++) {
                a1 = compIndeces[i][0];
                a2 = compIndeces[i][1];
                mol.adjacency[a1][a2] = ((BondComponent) comps[i]).getBT();
                mol.adjacency[a2][a1] = ((BondComponent) comps[i]).getBT();
            }
        }
        return mol.adjacency[indeces[0]][indeces[1]];
    }

    /**
     * Returns the angle type index.
     * @param indeces an array of atom indeces that form an angle or torsion
     * @param mol molecule that contains the atoms
     * @return the angle type index
     */
    public static int getAngleType(int[] indeces, MMFFMolecule mol) {
        int[] a = {indeces[0], indeces[1]};
        int[] b = {indeces[1], indeces[2]};

        int bt1 = getBondType(a, mol);
        int bt2 = getBondType(b, mol);

        int retval = 0;
        // getRing gives 3 when atoms 0 and 2 are bonded, 4 when they share another neighbour, and
        // 0 otherwise.
        int ringSize = getRing(indeces, mol).length;
        if (ringSize == 3 || ringSize == 4) {
            // Example: a bond-type sum of 1 in a 4-ring gives 7, and a sum of 2 in a 3-ring gives
            // 6. Any other sum leaves 0.
            switch (bt1 + bt2) {
                case 0:
                    retval = ringSize;
                    break;
                case 1:
                    retval = 2 * ringSize - 1;
                    break;
                case 2:
                    retval = 2 * ringSize;
                    break;
            }
        } else {
            retval = bt1 + bt2;
        }
        return retval;
    }

    /**
     * Returns the internal coordinate (angle bending) code of an angle for MMFF94 parametrization.
     * Indeces (map indeces) are sent in as the atoms defining the angle; the code will reorganize atoms
     * according to MMFF94 definitions.
     * @param indeces an array of atom indeces that form an angle
     * @param mol molecule which contains the atoms
     * @return the internal coordinate type code
     */
    static int getAngleCode(int[] indeces, MMFFMolecule mol) {
        // Reorders the caller's array in place so that the outer atom with the lower atom type
        // comes first.
        if (Tools.getAtomType(indeces[0], mol) > Tools.getAtomType(indeces[2], mol)) {
            int tmp = indeces[0];
            indeces[0] = indeces[2];
            indeces[2] = tmp;
        }
        int[] a = {indeces[0], indeces[1]};
        int[] b = {indeces[1], indeces[2]};

        int bt1 = Tools.getBondType(a, mol);
        int bt2 = Tools.getBondType(b, mol);

        int at = Tools.getAngleType(indeces, mol);

        int retval = -1;
        // With equal outer types, the atoms are swapped so that a bond of type 1 comes first. The
        // angle type was computed before this swap, but it is symmetric.
        if (Tools.getAtomType(indeces[0], mol) == Tools.getAtomType(indeces[2], mol)) {
            if (bt1 == 0 && bt2 == 1) {
                int tmp = indeces[0];
                indeces[0] = indeces[2];
                indeces[2] = tmp;
                tmp = bt1;
                bt1 = bt2;
                bt2 = tmp;
            }
        }
        // Returns -1 when the bond types do not fit the angle type.
        switch (at) {
            case 0:
                if (bt1 == 0 && bt2 == 0) {
                    retval = 0;
                }
                break;
            case 1:
                if (bt1 == 1 && bt2 == 0) {
                    retval = 1;
                } else if (bt1 == 0 && bt2 == 1) {
                    retval = 2;
                }
                break;
            case 2:
                if (bt1 == 1 && bt2 == 1) {
                    retval = 3;
                }
                break;
            // Angle type 3 maps to code 5 and type 4 maps to code 4, so the mapping is not
            // monotonic.
            case 3:
                if (bt1 == 0 && bt2 == 0) {
                    retval = 5;
                }
                break;
            case 4:
                if (bt1 == 0 && bt2 == 0) {
                    retval = 4;
                }
                break;
            case 5:
                if (bt1 == 1 && bt2 == 0) {
                    retval = 6;
                } else if (bt1 == 0 && bt2 == 1) {
                    retval = 7;
                }
                break;
            case 6:
                if (bt1 == 1 && bt2 == 1) {
                    retval = 8;
                }
                break;
            case 7:
                if (bt1 == 1 && bt2 == 0) {
                    retval = 9;
                } else if (bt1 == 0 && bt2 == 1) {
                    retval = 10;
                }
                break;
            case 8:
                if (bt1 == 1 && bt2 == 1) {
                    retval = 11;
                }
                break;
        }
        return retval;
    }

    /**
     * Returns the torsion type code.
     * @param indeces an array of atom indeces that form a torsion
     * @param mol molecule that contain the atoms.
     * @return the torsion type code
     */
    static int getTorsionType(int[] indeces, MMFFMolecule mol) {
        int[] a = {indeces[0], indeces[1]};
        int[] b = {indeces[1], indeces[2]};
        int[] c = {indeces[2], indeces[3]};
        int bt1 = Tools.getBondType(a, mol);
        int bt2 = Tools.getBondType(b, mol);
        int bt3 = Tools.getBondType(c, mol);
        BondTable tab = mol.getMolecule().getBondTable();
        int[] ring = Tools.getRing(indeces, mol);
        boolean hatmInRing = false;
        for (int i = 0; i < ring.length - 1; i++) {
            if (Tools.getAtomType(ring[i], mol) == 1) {
                hatmInRing = true;
            }
        }
        // The checks run in order and later ones override earlier ones.
        int type = 0;
        if (bt2 == 1) {
            type = 1;
        }
        if (bt2 == 0 && (bt1 == 1 || bt3 == 1)) {
            type = 2;
            // The central bond must be a single bond in the Molecule for type 2 to stand.
            if (mol.getMolecule().getBond(tab.getBondIndex(indeces[1], indeces[2])).getType() != 1) {
                type = 0;
            }
        }
        // A 4-atom ring means atoms 0 and 3 are bonded. All four atoms of type 22 give 0 instead
        // of 4.
        if (ring.length == 4) {
            type = 4;
            if (Tools.getAtomType(indeces[0], mol) == 22
                    && Tools.getAtomType(indeces[1], mol) == 22
                    && Tools.getAtomType(indeces[2], mol) == 22
                    && Tools.getAtomType(indeces[3], mol) == 22) {
                type = 0;
            }
        }
        // Within a 5-atom ring the priority is: bt2 of 1 gives 1, then a central bond that is not
        // single gives 5, then type 2, then 5.
        if (ring.length == 5 && hatmInRing) {
            type = 5;
            if (bt2 == 0 && (bt1 == 1 || bt3 == 1)) {
                type = 2;
            }
            if (mol.getMolecule().getBond(tab.getBondIndex(indeces[1], indeces[2])).getType() != 1) {
                type = 5;
            }
            if (bt2 == 1) {
                type = 1;
            }
        }
        return type;
    }

    /**
     * Returns the indeces of the small ring formed by the atoms of the angle or torsion:
     * the given indeces, extended by at most one atom closing the ring, or an empty array
     * if no such ring is found.
     * @param indeces atom indeces of the angle/torsion component
     * @param mol molecule that contains the atoms and indeces
     * @return the array of indeces of ring atoms
     */
    public static int[] getRing(int[] indeces, MMFFMolecule mol) {
        // v1 holds the neighbours of the first atom other than the second; the ring is closed from
        // there.
        IntVector v = new IntVector(indeces);
        int[][] ctab = mol.getMolecule().getCtab();
        IntVector v1 = new IntVector(ctab[indeces[0]]);
        v1.removeElement(indeces[1]);
        switch (indeces.length) {
            case 3:
                // A direct bond from the first atom to the last closes a 3-ring, and the given
                // atoms are returned unchanged.
                if (v1.contains(indeces[2])) {
                    return v.toArray();
                }
                for (int i = 0; i < ctab[indeces[2]].length; i++) {
                    if (v1.contains(ctab[indeces[2]][i])) {
                        v.add(ctab[indeces[2]][i]);
                        return v.toArray();
                    }
                }
                break;
            case 4:
                if (v1.contains(indeces[3])) {
                    return v.toArray();
                }
                for (int i = 0; i < ctab[indeces[3]].length; i++) {
                    // The closing atom must not already be one of the torsion atoms. Only the
                    // first candidate is added.
                    if (v1.contains(ctab[indeces[3]][i]) && !v.contains(ctab[indeces[3]][i])) {
                        v.add(ctab[indeces[3]][i]);
                        return v.toArray();
                    }
                }
                break;
        }
        // When no ring is found, or for lengths other than 3 and 4, the result is an empty array.
        v.clear();
        return v.toArray();
    }

    /**
     * Determines whether two atoms are connected in a ring additionally given exclusion atom.
     * @param from ring atom index to start with.
     * @param to  ring atom index to find
     * @param from2 exclusion atom index
     * @param mol molecule that contains the atoms
     * @return true if atoms are connected in a ring
     */
    public static boolean isRing(int from, int to, int from2, Molecule mol) {
        // Returns true only if `to` can be reached from `from` within three bonds, without the
        // first step going to from2. Longer paths give false.
        int[][] ctab = mol.getCtab();
        IntVector neighbors = new IntVector(ctab[from]);
        neighbors.removeElement(from2);
        if (neighbors.contains(to)) {
            return true;
        }
        // Collects atoms two bonds away; they are merged with the first shell for the third-bond
        // step.
        IntVector neighbors2 = new IntVector();
        for (int i = 0; i < neighbors.size(); i++) {
            int nextNb;
            for (int nb = 0; nb < ctab[neighbors.get(i)].length; nb++) {
                nextNb = ctab[neighbors.get(i)][nb];
                if (neighbors.contains(nextNb) || nextNb == from2) {
                    continue;
                }
                if (nextNb == to) {
                    return true;
                }
                neighbors2.add(nextNb);
            }
        }
        neighbors.addAll(neighbors2);
        neighbors2.clear();
        for (int i = 0; i < neighbors.size(); i++) {
            int nextNb;
            for (int nb = 0; nb < ctab[neighbors.get(i)].length; nb++) {
                nextNb = ctab[neighbors.get(i)][nb];
                if (neighbors.contains(nextNb) || nextNb == from2) {
                    continue;
                }
                if (nextNb == to) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Determines whether the element is a transition metal based on its Z.
     * @param Z atomic number of the element.
     * @return true if the element is a transition metal, false otherwise.
     */
    public static boolean isTransitionMetal(int Z) {
        boolean flag = false;
        // The ranges 57-70 and 71-80 join, so every Z from 57 to 80 counts. For example, Z=26 is
        // true and Z=31 is false.
        if ((Z >= 21 && Z <= 30)
                || (Z >= 39 && Z <= 48)
                || (Z >= 71 && Z <= 80)
                || (Z >= 103 && Z <= 112)
                || (Z >= 57 && Z <= 70)    // lanthanoids
                || (Z >= 89 && Z <= 102)) { // actinoids
            flag = true;
        }
        return flag;
    }
}
