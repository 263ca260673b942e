/*
 * Assigns an integer type code to each nitrogen of a molecule and, for some codes, writes a formal
 * charge (often fractional) into the caller's array. find calls the inherited init and then
 * typeAtom for each nitrogen. typeAtom fills four fields describing the atom's neighbours and
 * their neighbours, then dispatches on the number of connected atoms to one of four rule chains.
 * Each chain tests patterns in a fixed order and returns the first match, so reordering the tests
 * changes results. The helper predicates read the per-atom fields, and some of them also write
 * formalCharges as a side effect.
 */
package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.common.util.IntVector;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

/**
 * Class for nitrogen types.
 */

public class NitrogenTypizer extends AtomTypizer {

    /**
     * Scratch state for the nitrogen being typed: its neighbour indices. typeAtom overwrites it
     * for every nitrogen, so the helpers give meaningful answers only during that atom's typeAtom
     * call.
     */
    private int[] neighbours;
    /**
     * Parallel to neighbours: entry n holds neighbour n's own neighbours with the central nitrogen
     * removed.
     */
    private int[][] neighbourNeighbours;
    /**
     * Atomic numbers parallel to neighbours, so a position found by indexOf here also indexes
     * neighbours and neighbourNeighbours.
     */
    private IntVector neighbourAtomNos;
    /**
     * Atomic numbers parallel to neighbourNeighbours. Because the central atom was removed, tests
     * such as count(8) see only the neighbour's other atoms.
     */
    private IntVector[] neighbourNeighbourAtomNos;

    public NitrogenTypizer() {
    }

    @Override
    public int getAtomicNumber() {
        return 7;
    }

    @Override
    public void find(Molecule mol, int[] atomTypes, double[] formalCharges) {
        // init(mol) runs before the loop, which reads the inherited tables for this molecule.
        init(mol);
        // Kept in a field so the rule methods can write charges. Only nitrogens whose rule sets a
        // charge change their entry; every other entry keeps the caller's value.
        this.formalCharges = formalCharges;
        for (int atom = 0; atom < atomNo.length; atom++) {
            // Only nitrogen entries of atomTypes are written; other atoms keep whatever the caller
            // stored.
            if (atomNo[atom] == N) {
                atomTypes[atom] = typeAtom(atom);
            }
        }
    }

    private int typeAtom(int atom) {
        neighbours = ctab[atom];
        neighbourNeighbours = new int[neighbours.length][];
        for (int n = 0; n < neighbourNeighbours.length; n++) {
            IntVector nlist = new IntVector(ctab[neighbours[n]]);
            // Dropping the central atom means later searches among a neighbour's atoms never match
            // the nitrogen itself.
            nlist.removeElement(atom);
            neighbourNeighbours[n] = nlist.toArray();
        }
        neighbourAtomNos = new IntVector(neighbours.length);
        for (int n = 0; n < neighbours.length; n++) {
            neighbourAtomNos.add(atomNo[neighbours[n]]);
        }
        neighbourNeighbourAtomNos = new IntVector[neighbourNeighbours.length];
        for (int n = 0; n < neighbourNeighbourAtomNos.length; n++) {
            neighbourNeighbourAtomNos[n] = new IntVector(neighbourNeighbours[n].length);
            for (int m = 0; m < neighbourNeighbours[n].length; m++) {
                neighbourNeighbourAtomNos[n].add(atomNo[neighbourNeighbours[n][m]]);
            }
        }
        // Dispatch is on the number of connected atoms, not on bond order. Zero or more than four
        // neighbours give type 0.
        switch (ctab[atom].length) {
            case 1:
                return typeSingleBonded(atom);
            case 2:
                return typeDoubleBonded(atom);
            case 3:
                return typeTripleBonded(atom);
            case 4:
                return typeQuadruplyBonded(atom);
            default:
                return 0;
        }
    }

    private int typeSingleBonded(int atom) {
        // Terminal nitrogen. If it has a nitrogen neighbour, the first one decides: 42 when that
        // neighbour touches any aromatic atom (this atom included), else 47. Without a nitrogen
        // neighbour the type is 42.
        int[] nN = getNeighbourAtoms(atom, N);
        if (nN.length > 0) {
            for (int n = 0; n < ctab[nN[0]].length; n++) {
                if (aromAtoms[ctab[nN[0]][n]]) {
                    return 42;
                }
            }
            return 47;
        } else {
            return 42;
        }
    }

    private int typeDoubleBonded(int atom) {
        // Membership in any aromatic ring from sssr wins over every other rule, and the first such
        // ring in sssr order is the one passed on.
        for (int acId = 0; acId < sssr.length; acId++) {
            int[] ac = sssr[acId];
            for (int a : ac) {
                if ((a == atom) && isAromatic_(sssr[acId])) {
                    return typeInRing(atom, sssr[acId]);
                }
            }
        }
        // A non-aromatic two-connected nitrogen with charge -1 gets 62 and a formal charge of -1.
        if (mol.getAtom(atom).getCharge() == -1) {
            formalCharges[atom] = -1;
            return 62;
        }
        // Neighbours are checked in list order and the first match returns, so when two neighbours
        // match different rules, the earlier neighbour decides.
        for (int n = 0; n < neighbours.length; n++) {
            if (atomNo[neighbours[n]] == S) {
                MolBond nbond = mol.getBond(btab[atom][neighbours[n]]);
                // A double bond to a sulfur that itself carries a terminal double-bonded oxygen
                // gives 48.
                if (nbond.getType() == DOUBLE_BOND) {
                    int[] nnN = ctab[neighbours[n]];
                    for (int nnNIdx = 0; nnNIdx < nnN.length; nnNIdx++) {
                        if (atomNo[nnN[nnNIdx]] == O) {
                            if ((ctab[nnN[nnNIdx]].length == 1) && (mol.getBond(btab[neighbours[n]][nnN[nnNIdx]]).getType() == DOUBLE_BOND)) {
                                return 48;
                            }
                        }
                    }
                } else if (nbond.getType() == SINGLE_BOND) {
                    // oPrime is the other of the two neighbours. This relies on exactly two
                    // neighbours, which holds because this method is reached only from the
                    // two-neighbour case.
                    int oPrime;
                    if (n == 0) {
                        oPrime = neighbours[1];
                    } else {
                        oPrime = neighbours[0];
                    }
                    MolBond amideBond = mol.getBond(btab[atom][oPrime]);
                    int[] nnN = ctab[neighbours[n]];
                    for (int nnNIdx = 0; nnNIdx < nnN.length; nnNIdx++) {
                        if (atomNo[nnN[nnNIdx]] == O) {
                            // Type 43 needs a single-bonded sulfur carrying a terminal =O, with
                            // the other neighbour also a sulfur double-bonded to this nitrogen.
                            if ((ctab[nnN[nnNIdx]].length == 1) && (mol.getBond(btab[neighbours[n]][nnN[nnNIdx]]).getType() == DOUBLE_BOND) && (amideBond.getType() == DOUBLE_BOND) && (atomNo[oPrime] == S)) {
                                return 43;
                            }
                        }
                    }
                }
            }
            // A terminal double-bonded oxygen gives 46.
            if (atomNo[neighbours[n]] == O && ctab[neighbours[n]].length == 1 && mol.getBond(btab[atom][neighbours[n]]).getType() == DOUBLE_BOND) {
                return 46;
            }
            // A terminal triple-bonded carbon gives 61 with no charge change; a terminal
            // triple-bonded nitrogen gives the same type plus a +1 charge.
            if (atomNo[neighbours[n]] == C && ctab[neighbours[n]].length == 1 && mol.getBond(btab[atom][neighbours[n]]).getType() == TRIPLE_BOND) {
                return 61;
            }
            if (atomNo[neighbours[n]] == N && ctab[neighbours[n]].length == 1 && mol.getBond(btab[atom][neighbours[n]]).getType() == TRIPLE_BOND) {
                formalCharges[atom] = 1;
                return 61;
            }
        }
        // No neighbour matched. Two double bonds give 53; anything else gives 9.
        MolBond nbond1 = mol.getBond(btab[atom][neighbours[0]]);
        MolBond nbond2 = mol.getBond(btab[atom][neighbours[1]]);
        if (nbond1.getType() == DOUBLE_BOND && nbond2.getType() == DOUBLE_BOND) {
            return 53;
        }
        return 9;
    }

    private int typeInRing(int atom, int[] ac) {
        // Only ring sizes 5 and 6 are typed. Any six-membered aromatic ring gives 38 with no
        // further tests, and other sizes give -2.
        if (ac.length == 6) {
            return 38;
        }
        if (ac.length == 5) {
            int[] adj = neighbours;
            int[] other = new int[2];
            int otherI = 0;
            // A nitrogen with charge -1 anywhere in the ring diverts the atom to typeAnionicRing,
            // even before the adjacency tests. Meanwhile, ring atoms other than this atom and its
            // two neighbours are collected; a five-membered ring containing both neighbours leaves
            // exactly two.
            for (int a = 0; a < ac.length; a++) {
                if ((atomNo[ac[a]] == N) && mol.getAtom(ac[a]).getCharge() == -1) {
                    return typeAnionicRing(atom, ac);
                }
                if ((ac[a] != atom) && (ac[a] != adj[0]) && (ac[a] != adj[1])) {
                    other[otherI] = ac[a];
                    otherI++;
                }
            }
            for (int j = 0; j < adj.length; j++) {
                // && binds tighter than ||, so a neighbour qualifies if it is a neutral
                // three-connected nitrogen, or any oxygen, or any sulfur. Such an atom directly
                // next to this one gives 65.
                if ((atomNo[adj[j]] == N) && (ctab[adj[j]].length == 3) && mol.getAtom(adj[j]).getCharge() == 0 || (atomNo[adj[j]] == O) || (atomNo[adj[j]] == S)) {
                    return 65;
                }
            }
            // A qualifying atom only at the two non-adjacent ring positions gives 66, for example
            // an oxygen one atom away. No qualifying atom gives 79.
            for (int j = 0; j < other.length; j++) {
                if ((atomNo[other[j]] == N) && (ctab[other[j]].length == 3) && mol.getAtom(other[j]).getCharge() == 0 || (atomNo[other[j]] == O) || (atomNo[other[j]] == S)) {
                    return 66;
                }
            }
            return 79;
        } else {
            return -2;
        }
    }

    private int typeAnionicRing(int atom, int[] ac) {
        // The count includes the atom being typed. The -1 is divided evenly: two ring nitrogens
        // give each -0.5, four give -0.25, and a count of five leaves the entry unchanged. The
        // type is 76 in every case.
        int otherNitrogenCount = 0;
        for (int i = 0; i < ac.length; i++) {
            if (atomNo[ac[i]] == N) {
                otherNitrogenCount++;
            }
        }
        // the negative charge is shared among the ring nitrogens
        switch(otherNitrogenCount) {
            case 1:
                formalCharges[atom] = -1;
                break;
            case 2:
                formalCharges[atom] = -0.5;
                break;
            case 3:
                formalCharges[atom] = -0.333;
                break;
            case 4:
                formalCharges[atom] = -0.25;
                break;
        }
        return 76;
    }

    private int typeTripleBonded(int atom) {
        // Three oxygen neighbours, or exactly two oxygens that have no other neighbours, give 45
        // before any other test.
        if (hasThreeOxygens(atom) || hasTwoTerminalOxygens(atom)) {
            return 45;
        } else if (hasDoubleBondedOxygen(atom)) {
            // A terminal double-bonded oxygen gives 69 or 82 when this atom is aromatic with
            // smallest ring size 6 or 5 respectively, and 67 otherwise.
            if (aromAtoms[atom] && mol.getSmallestRingSizeForIdx()[atom] == 6) {
                return 69;
            } else if (aromAtoms[atom] && mol.getSmallestRingSizeForIdx()[atom] == 5) {
                return 82;
            } else {
                return 67;
            }
        }
        // Remaining members of an aromatic ring go to typeCationicRing with the first aromatic
        // ring in sssr order that holds them.
        for (int acId = 0; acId < sssr.length; acId++) {
            int[] ac = sssr[acId];
            for (int a : ac) {
                if ((a == atom) && isAromatic_(sssr[acId])) {
                    return typeCationicRing(atom, sssr[acId]);
                }
            }
        }
        // isGuanidiniumLike has already set this atom's formal charge to 0.333 when it returns
        // true, and that charge stays with type 56.
        if (isGuanidiniumLike(atom)) {
            return 56;
        }
        // The iminium test (charge 0.5) runs before the plain cationic double-bond test (+1). A
        // charged N=C whose carbon also bears another suitably bonded nitrogen therefore gets 55,
        // not 54.
        if (hasIminiumResonance(atom)) {
            formalCharges[atom] = 0.5;
            return 55;
        } else if (isCationicDoubleBonded(atom)) {
            formalCharges[atom] = 1;
            return 54;
        } else if (hasSulfonylNeighbour(atom) || hasCyanoNeighbour(atom)) {
            return 43;
        }
        int ni = 0;
        // Each of these loops visits the neighbour positions with the given atomic number: indexOf
        // from ni finds the next match and ni++ moves past it. This first loop gives 10 for a
        // carbon neighbour double-bonded to an oxygen or sulfur.
        while ((ni = neighbourAtomNos.indexOf(6, ni)) != -1) {
            int neighCIdx;
            if (neighbourNeighbourAtomNos[ni].contains(O)) {
                neighCIdx = neighbours[ni];
                int[] nnNs = getNeighbourAtoms(neighCIdx, O);
                for (int nnNsi = 0; nnNsi < nnNs.length; nnNsi++) {
                    if ((nnNs[nnNsi] != atom) && getBond(neighCIdx, nnNs[nnNsi]).getType() == DOUBLE_BOND) {
                        return 10;
                    }
                }
            }
            if (neighbourNeighbourAtomNos[ni].contains(S)) {
                neighCIdx = neighbours[ni];
                int[] nnNs = getNeighbourAtoms(neighCIdx, S);
                for (int nnNsi = 0; nnNsi < nnNs.length; nnNsi++) {
                    if ((nnNs[nnNsi] != atom) && getBond(neighCIdx, nnNs[nnNsi]).getType() == DOUBLE_BOND) {
                        return 10;
                    }
                }
            }
            ni++;
        }
        ni = 0;
        while ((ni = neighbourAtomNos.indexOf(7, ni)) != -1) {
            // For nitrogen neighbours, only the first carbon and the first nitrogen in each
            // neighbour's list are examined. An N=C with both atoms aromatic, or any N=N, gives
            // 10.
            if (neighbourNeighbourAtomNos[ni].contains(C)) {
                int nnN = neighbours[ni];
                int ar = neighbourNeighbours[ni][neighbourNeighbourAtomNos[ni].indexOf(C)];
                if ((getBond(nnN, ar).getType() == DOUBLE_BOND) && aromAtoms[nnN] && aromAtoms[ar]) {
                    return 10;
                }
            }
            if (neighbourNeighbourAtomNos[ni].contains(N)) {
                if (getBond(neighbours[ni], neighbourNeighbours[ni][neighbourNeighbourAtomNos[ni].indexOf(N)]).getType() == DOUBLE_BOND) {
                    return 10;
                }
            }
            ni++;
        }
        ni = 0;
        // A carbon neighbour double-bonded to a carbon, a nitrogen, or its first phosphorus gives
        // 40. This runs after the type-10 loops, so 10 wins when both apply.
        while ((ni = neighbourAtomNos.indexOf(6, ni)) != -1) {
            if (neighbourNeighbourAtomNos[ni].contains(C)) {
                int neighCIdx = neighbours[ni];
                int[] nnNs = getNeighbourAtoms(neighCIdx, C);
                for (int nnNsi = 0; nnNsi < nnNs.length; nnNsi++) {
                    if ((nnNs[nnNsi] != atom) && getBond(neighCIdx, nnNs[nnNsi]).getType() == DOUBLE_BOND) {
                        return 40;
                    }
                }
            }
            if (neighbourNeighbourAtomNos[ni].contains(N)) {
                int neighCIdx = neighbours[ni];
                int[] nnNs = getNeighbourAtoms(neighCIdx, N);
                for (int nnNsi = 0; nnNsi < nnNs.length; nnNsi++) {
                    if ((nnNs[nnNsi] != atom) && getBond(neighCIdx, nnNs[nnNsi]).getType() == DOUBLE_BOND) {
                        return 40;
                    }
                }
            }
            if (neighbourNeighbourAtomNos[ni].contains(P)) {
                if (getBond(neighbours[ni], neighbourNeighbours[ni][neighbourNeighbourAtomNos[ni].indexOf(P)]).getType() == DOUBLE_BOND) {
                    return 40;
                }
            }
            ni++;
        }
        // A phosphorus neighbour with at least two terminal oxygens gives 43; anything left over
        // is 8.
        if (hasPhosphonylNeighbour(atom)) {
            return 43;
        }
        return 8;
    }

    private int typeCationicRing(int atom, int[] ac) {
        // ac is the first aromatic ring containing the atom, and the tests run in this order.
        if (isNitroGroup(atom)) {
            return 69;
        }
        // In a six-membered ring only the atom's own +1 charge counts, giving 58 and +1. A neutral
        // atom in a six-membered ring that passes no resonance test falls through to -3.
        if ((ac.length == 6) && (mol.getAtom(atom).getCharge() == 1)) {
            formalCharges[atom] = 1;
            return 58;
        }
        // Both resonance cases give 81, with a shared charge of 0.333 for the three-nitrogen case
        // and 0.5 for the two-nitrogen case.
        if (isGuanidiniumLike(atom)) {
            formalCharges[atom] = 0.333;
            return 81;
        }
        if (hasAmidiniumResonance(atom)) {
            formalCharges[atom] = 0.5;
            return 81;
        }
        if (ac.length == 5) {
            // A five-membered ring gives 81 with a full +1 when the atom is charged, and 39
            // otherwise.
            if (mol.getAtom(atom).getCharge() == 1) {
                formalCharges[atom] = 1;
                return 81;
            } else {
                return 39;
            }
        }
        return -3;
    }

    private int typeQuadruplyBonded(int atom) {
        // Any terminal oxygen neighbour gives 68 with no charge set. Otherwise the four-connected
        // nitrogen gets +1 and type 34.
        if (neighbourAtomNos.contains(O)) {
            int[] oxygens = getNeighbourAtoms(atom, O);
            for (int o = 0; o < oxygens.length; o++) {
                if (ctab[oxygens[o]].length == 1) {
                    return 68;
                }
            }
        }
        formalCharges[atom] = 1;
        return 34;
    }

    private boolean isGuanidiniumLike(int nIdx) {
        // True when some carbon neighbour has three neighbours, all nitrogens, each
        // three-connected, exactly one carrying +1, and that charged nitrogen's bond to the carbon
        // is double. Example: this atom at +1 and double-bonded to the carbon, with the other two
        // nitrogens neutral and single-bonded, gives true and a charge of 0.333.
        for (int n = 0; n < neighbours.length; n++) {
            int bondsAdded = 0;
            int posAt = -1;
            int posCount = 0;
            int[] carb = ctab[neighbours[n]];
            if (atomNo[neighbours[n]] == C && carb.length == 3) {
                if (getNeighbourAtoms(neighbours[n], N).length == 3) {
                    MolBond[] bonds = new MolBond[3];
                    if (mol.getCharge(mol.getAtom(nIdx)) == 1) {
                        posAt = bondsAdded;
                        posCount++;
                    }
                    // This atom's bond is stored first, so posAt is 0 when the charge sits on this
                    // atom.
                    bonds[bondsAdded++] = mol.getBond(btab[neighbours[n]][nIdx]);
                    for (int i = 0; i < carb.length; i++) {
                        if ((carb[i] != nIdx) && (atomNo[carb[i]] == N)) {
                            // A nitrogen that is not three-connected, or a second charged
                            // nitrogen, ends the whole method with false rather than moving on to
                            // the next carbon.
                            if (ctab[carb[i]].length != 3) {
                                return false;
                            }
                            if (mol.getCharge(mol.getAtom(carb[i])) == 1) {
                                if (posAt != -1 || posCount != 0) {
                                    return false;
                                }
                                posAt = bondsAdded;
                                posCount++;
                            }
                            bonds[bondsAdded++] = mol.getBond(btab[neighbours[n]][carb[i]]);
                        }
                    }
                    if (bondsAdded == 3) {
                        int doubleBondCnt = 0;
                        if (posCount != 1) {
                            return false;
                        }
                        for (int i = 0; i < bonds.length; i++) {
                            // Only the bond at posAt is counted, so doubleBondCnt is 1 exactly
                            // when the charged nitrogen is the double-bonded one.
                            if (bonds[i].getType() == DOUBLE_BOND && posAt == i) {
                                doubleBondCnt++;
                            }
                        }
                        if (doubleBondCnt == 1) {
                            formalCharges[nIdx] = 0.333;
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean hasSulfonylNeighbour(int atom) {
        // Aromatic nitrogens never qualify. Any sulfur neighbour with at least two oxygens among
        // its other neighbours does.
        if (aromAtoms[atom]) {
            return false;
        }
        if (neighbourAtomNos.contains(S)) {
            int sd = 0;
            while ((sd = neighbourAtomNos.indexOf(16, sd)) != -1) {
                if (neighbourNeighbourAtomNos[sd].count(8) >= 2) {
                    return true;
                }
                sd++;
            }
        }
        return false;
    }

    private boolean hasPhosphonylNeighbour(int atom) {
        if (aromAtoms[atom]) {
            return false;
        }
        if (neighbourAtomNos.contains(P)) {
            // Only the first phosphorus neighbour with two or more oxygens decides. It gives true
            // if all its oxygens are terminal, and otherwise false without trying further
            // phosphorus neighbours.
            int sd = 0;
            while ((sd = neighbourAtomNos.indexOf(15, sd)) != -1) {
                if (neighbourNeighbourAtomNos[sd].count(8) >= 2) {
                    int[] phosO = getNeighbourAtoms(neighbours[sd], O);
                    for (int poIdx = 0; poIdx < phosO.length; poIdx++) {
                        if (ctab[phosO[poIdx]].length != 1) {
                            return false;
                        }
                    }
                    return true;
                }
                sd++;
            }
        }
        return false;
    }

    private boolean hasCyanoNeighbour(int atom) {
        if (neighbourAtomNos.contains(C)) {
            int[] cCatoms = getNeighbourAtoms(atom, C);
            for (int cCatomsIdx = 0; cCatomsIdx < cCatoms.length; cCatomsIdx++) {
                int[] nNs = getNeighbourAtoms(cCatoms[cCatomsIdx], N);
                // nNs includes this atom, so a length of 1 skips carbons whose only nitrogen is
                // this one. Any other nitrogen triple-bonded to the carbon gives true.
                if (nNs.length != 1) {
                    for (int nIdx = 0; nIdx < nNs.length; nIdx++) {
                        if (nNs[nIdx] != atom) {
                            if (getBond(cCatoms[cCatomsIdx], nNs[nIdx]).getType() == TRIPLE_BOND) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean hasTwoTerminalOxygens(int atom) {
        // Exactly two oxygen neighbours are required, and both must have no neighbour besides this
        // atom.
        if (neighbourAtomNos.count(8) == 2) {
            int cnt = 0;
            int n = 0;
            while ((n = neighbourAtomNos.indexOf(8, n)) != -1) {
                if (neighbourNeighbours[n].length == 0) {
                    cnt++;
                }
                n++;
            }
            if (cnt == 2) {
                return true;
            }
        }
        return false;
    }

    private boolean hasThreeOxygens(int atom) {
        if (neighbourAtomNos.count(8) == 3) {
            return true;
        }
        return false;
    }

    private boolean isCationicDoubleBonded(int atom) {
        // Requires +1 on this atom and a double bond to at least one carbon or nitrogen neighbour.
        if (mol.getAtom(atom).getCharge() == 1) {
            if (neighbourAtomNos.contains(C)) {
                int[] neighCIdx = getNeighbourAtoms(atom, C);
                for (int i = 0; i < neighCIdx.length; i++) {
                    if (getBond(atom, neighCIdx[i]).getType() == DOUBLE_BOND) {
                        return true;
                    }
                }
            }
            if (neighbourAtomNos.contains(N)) {
                int[] neighNIdx = getNeighbourAtoms(atom, N);
                for (int i = 0; i < neighNIdx.length; i++) {
                    if (getBond(atom, neighNIdx[i]).getType() == DOUBLE_BOND) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean hasIminiumResonance(int atom) {
        // Looks for a three-connected carbon neighbour, not in an aromatic six-membered ring, that
        // links this atom to another nitrogen. One N–C bond must be double and the other single,
        // with +1 on the double-bonded nitrogen, whichever of the two it is.
        for (int n = 0; n < neighbours.length; n++) {
            if (atomNo[neighbours[n]] == C && ctab[neighbours[n]].length == 3) {
                if ((!aromAtoms[neighbours[n]]) || (mol.getSmallestRingSizeForIdx()[neighbours[n]] != 6)) {
                    int[] neighNIdx = getNeighbourAtoms(neighbours[n], N);
                    for (int i = 0; i < neighNIdx.length; i++) {
                        if (neighNIdx[i] != atom) {
                            MolBond thisNBond, otherNBond;
                            thisNBond = getBond(neighbours[n], atom);
                            otherNBond = getBond(neighbours[n], neighNIdx[i]);
                            if ((mol.getAtom(atom).getCharge() == 1) && (thisNBond.getType() == DOUBLE_BOND) && (otherNBond.getType() == SINGLE_BOND)) {
                                return true;
                            }
                            if ((mol.getAtom(neighNIdx[i]).getCharge() == 1) && (otherNBond.getType() == DOUBLE_BOND) && (thisNBond.getType() == SINGLE_BOND)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean hasAmidiniumResonance(int atom) {
        // Like hasIminiumResonance, but the carbon must carry exactly two nitrogens, and those two
        // are compared by list position without checking which one is this atom.
        for (int n = 0; n < neighbours.length; n++) {
            if (atomNo[neighbours[n]] == C && ctab[neighbours[n]].length == 3) {
                if ((!aromAtoms[neighbours[n]]) || (mol.getSmallestRingSizeForIdx()[neighbours[n]] != 6)) {
                    int[] neigh1NIdx = getNeighbourAtoms(neighbours[n], N);
                    if (neigh1NIdx.length == 2) {
                        MolBond thisNBond, otherNBond;
                        thisNBond = getBond(neighbours[n], neigh1NIdx[0]);
                        otherNBond = getBond(neighbours[n], neigh1NIdx[1]);
                        if ((mol.getAtom(neigh1NIdx[0]).getCharge() == 1) && (thisNBond.getType() == DOUBLE_BOND) && (otherNBond.getType() == SINGLE_BOND)) {
                            return true;
                        }
                        if ((mol.getAtom(neigh1NIdx[1]).getCharge() == 1) && (otherNBond.getType() == DOUBLE_BOND) && (thisNBond.getType() == SINGLE_BOND)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean hasDoubleBondedOxygen(int atom) {
        // True only for an oxygen neighbour that is terminal and double-bonded to this atom.
        if (neighbourAtomNos.contains(O)) {
            int[] neighOIdx = getNeighbourAtoms(atom, O);
            for (int i = 0; i < neighOIdx.length; i++) {
                if (ctab[neighOIdx[i]].length == 1 && getBond(atom, neighOIdx[i]).getType() == DOUBLE_BOND) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isNitroGroup(int atom) {
        // Either pattern returns true: a +1 nitrogen single-bonded to a terminal -1 oxygen, or a
        // neutral nitrogen double-bonded to a neutral terminal oxygen.
        if (neighbourAtomNos.contains(O)) {
            int[] neighOIdx = getNeighbourAtoms(atom, O);
            for (int i = 0; i < neighOIdx.length; i++) {
                if ((ctab[neighOIdx[i]].length == 1) && (getBond(atom, neighOIdx[i]).getType() == SINGLE_BOND) && (mol.getAtom(atom).getCharge() == 1) && (mol.getAtom(neighOIdx[i]).getCharge() == -1)) {
                    return true;
                }
                if ((ctab[neighOIdx[i]].length == 1) && (getBond(atom, neighOIdx[i]).getType() == DOUBLE_BOND) && (mol.getAtom(atom).getCharge() == 0) && (mol.getAtom(neighOIdx[i]).getCharge() == 0)) {
                    return true;
                }
            }
        }
        return false;
    }
}
