/*
 * Assigns an integer type code to each oxygen of a molecule from its number of connected atoms and
 * its bond orders, and writes formal charges into the caller's array for several codes. find calls
 * the inherited init and then typeAtom for each oxygen. For terminal oxygens, typeAtom first calls
 * isNegativelyChargedByNeighbour, which both decides type 32 and sets charges split among terminal
 * atoms on the same neighbour. Two-connected oxygens are tested for a double bond, then for a
 * five-membered ring, then for two hydrogen neighbours.
 */
package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class OxygenTypizer extends AtomTypizer {

    public OxygenTypizer() {
    }

    @Override
    public int getAtomicNumber() {
        return 8;
    }

    @Override
    public void find(Molecule mol, int[] atomTypes, double[] formalCharges) {
        init(mol);
        // Only oxygens whose rule sets a charge change their formalCharges entry; only oxygen
        // entries of atomTypes are written.
        this.formalCharges = formalCharges;
        for (int atom = 0; atom < atomNo.length; atom++) {
            if (atomNo[atom] == O) {
                atomTypes[atom] = typeAtom(atom);
            }
        }
    }

    private int typeAtom(int atom) {
        // Dispatch is on the number of connected atoms; zero or more than three give 0.
        switch(ctab[atom].length) {
            case 1:
                // The shared-charge test comes first. For example, either of two terminal oxygens
                // on a three-connected neighbour of atomic number 6 gets 32 and -0.5 instead of 35
                // or 7.
                if (isNegativelyChargedByNeighbour(atom)) {
                    return 32;
                }
                int n = ctab[atom][0];
                MolBond nBond = mol.getBond(btab[atom][n]);
                // Otherwise a single bond gives 35 with -1, a triple bond to carbon gives 49 with
                // +1, and any other bond, such as a double bond, gives 7.
                if (nBond.getType() == SINGLE_BOND) {
                    formalCharges[atom] = -1;
                    return 35;
                }
                if (nBond.getType() == TRIPLE_BOND && atomNo[n] == C) {
                    formalCharges[atom] = 1;
                    return 49;
                }
                return 7;
            case 2:
                // A double bond on either side gives 51 and +1, ahead of the ring and hydrogen
                // tests.
                for (int i = 0; i < 2; i++) {
                    if (mol.getBond(btab[atom][ctab[atom][i]]).getType() == DOUBLE_BOND) {
                        formalCharges[atom] = 1;
                        return 51;
                    }
                }
                if (isFuranLikeOxygen(atom)) {
                    return 59;
                }
                if (isWaterLike(atom)) {
                    return 70;
                }
                return 6;
            case 3:
                // Three-connected oxygens share type 49 and the +1 charge with triple-bonded
                // terminal ones.
                formalCharges[atom] = 1;
                return 49;
            default:
                return 0;
        }
    }

    /**
     * Checks whether a terminal oxygen shares a negative charge through its neighbour,
     * setting its formal charge where appropriate.
     */
    private boolean isNegativelyChargedByNeighbour(int atom) {
        // Each case inspects only the neighbour's other atoms, and mostly counts the terminal
        // ones, since this oxygen is always excluded.
        int nIdx = ctab[atom][0];
        switch(atomNo[nIdx]) {
            case 6:
                // A three-connected neighbour with another terminal oxygen gives -0.5, so each
                // oxygen of such a pair gets -0.5.
                if (ctab[nIdx].length == 3) {
                    for (int i = 0; i < ctab[nIdx].length; i++) {
                        int nni = ctab[nIdx][i];
                        if ((nni != atom) && (atomNo[nni] == O) && (ctab[nni].length == 1)) {
                            formalCharges[atom] = -0.5;
                            return true;
                        }
                    }
                    return false;
                }
                return false;
            case 7:
                int oxyneighNCount3 = 0;
                // With more than two connections, a second other terminal oxygen sets -0.333.
                // Otherwise true is still returned, without a charge, unless there is no other
                // terminal oxygen, the bond is single and the neighbour is neutral.
                if (ctab[nIdx].length > 2) {
                    for (int i = 0; i < ctab[nIdx].length; i++) {
                        int nni = ctab[nIdx][i];
                        if ((nni != atom) && (atomNo[nni] == O) && (ctab[nni].length == 1)) {
                            if (++oxyneighNCount3 == 2) {
                                formalCharges[atom] = -0.333;
                                return true;
                            }
                        }
                    }
                    MolBond nbond = mol.getBond(btab[atom][nIdx]);
                    if (oxyneighNCount3 == 0 && nbond.getType() == SINGLE_BOND && mol.getAtom(nIdx).getCharge() == 0) {
                        return false;
                    }
                    return true;
                }
                return false;
            case 16:
                int oxyneighSCount4 = 0;
                // A four-connected neighbour always gives true, setting -0.333 only with two other
                // terminal oxygens. For a three-connected neighbour, the first qualifying atom in
                // list order decides: a terminal sulfur gives -0.5; a terminal oxygen gives true
                // with no charge when both bonds are double, and -0.5 when one is single and one
                // is double.
                if (ctab[nIdx].length == 4) {
                    for (int i = 0; i < ctab[nIdx].length; i++) {
                        int nni = ctab[nIdx][i];
                        if ((nni != atom) && (atomNo[nni] == O) && (ctab[nni].length == 1)) {
                            if (++oxyneighSCount4 == 2) {
                                formalCharges[atom] = -0.333;
                                return true;
                            }
                        }
                    }
                    return true;
                } else if (ctab[nIdx].length == 3) {
                    for (int i = 0; i < ctab[nIdx].length; i++) {
                        int nni = ctab[nIdx][i];
                        if ((nni != atom)) {
                            if (atomNo[nni] == S && ctab[nni].length == 1) {
                                formalCharges[atom] = -0.5;
                                return true;
                            } else if (atomNo[nni] == O && ctab[nni].length == 1) {
                                MolBond nbond = mol.getBond(btab[atom][nIdx]);
                                MolBond nnbond = mol.getBond(btab[nIdx][nni]);
                                if (nbond.getType() == DOUBLE_BOND && nnbond.getType() == DOUBLE_BOND) {
                                    return true;
                                }
                                if ((nbond.getType() == SINGLE_BOND && nnbond.getType() == DOUBLE_BOND) || (nbond.getType() == DOUBLE_BOND && nnbond.getType() == SINGLE_BOND)) {
                                    formalCharges[atom] = -0.5;
                                    return true;
                                }
                            }
                        }
                    }
                }
                return false;
            case 15:
                int oxyneighPCount = 0;
                // This case always returns true. A terminal sulfur sets -0.5 at once; otherwise
                // one other terminal oxygen gives -0.5, two or more give -0.667, and none leaves
                // the charge unchanged.
                for (int i = 0; i < ctab[nIdx].length; i++) {
                    int nni = ctab[nIdx][i];
                    if ((nni != atom)) {
                        if (atomNo[nni] == S && ctab[nni].length == 1) {
                            formalCharges[atom] = -0.5;
                            return true;
                        } else if (atomNo[nni] == O && ctab[nni].length == 1) {
                            oxyneighPCount++;
                        }
                    }
                }
                if (oxyneighPCount == 1) {
                    formalCharges[atom] = -0.5;
                }
                if (oxyneighPCount >= 2) {
                    formalCharges[atom] = -0.667;
                }
                return true;
            case 17:
                int oxyneighClCount = 0;
                for (int i = 0; i < ctab[nIdx].length; i++) {
                    int nni = ctab[nIdx][i];
                    if ((nni != atom) && (atomNo[nni] == O) && (ctab[nni].length == 1)) {
                        oxyneighClCount++;
                    }
                }
                // Exactly three other terminal oxygens give -0.25; any other count returns false.
                if (oxyneighClCount == 3) {
                    formalCharges[atom] = -0.25;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean isFuranLikeOxygen(int atom) {
        // The first ring in sssr order containing the atom returns false when it is not
        // five-membered. A five-membered ring returns true only if both bonds are type 4;
        // otherwise later rings are still checked.
        for (int[] ring : sssr) {
            for (int j = 0; j < ring.length; j++) {
                if (atom == ring[j]) {
                    if (ring.length == 5) {
                        MolBond b1 = mol.getBond(btab[atom][ctab[atom][0]]);
                        MolBond b2 = mol.getBond(btab[atom][ctab[atom][1]]);
                        if ((b1.getType() == 4) && (b2.getType() == 4)) {
                            return true;
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    private boolean isWaterLike(int atom) {
        int i, j;
        // Reads exactly two neighbours, which holds because this method is called only from the
        // two-connected case.
        i = ctab[atom][0];
        j = ctab[atom][1];
        if (atomNo[i] == H && atomNo[j] == H) {
            return true;
        }
        return false;
    }
}
