package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.Arrays;

/**
 * Substructure search for the MMFF94 patterns. A match maps each query atom to a distinct target
 * atom of the same element (and charge, unless ignored) and each query bond to a target bond of
 * the same type, or, where both lie in rings of one size that AtomTypizer's rule finds aromatic,
 * of any Kekule type. Matches are walked depth first, query atoms in index order and target atoms in
 * ascending index order.
 */
public class Substructure3DSearch_MMFF {

    private Molecule query;
    private Molecule target;
    private int[] queryAromatic;
    private int[] targetAromatic;
    private boolean ignoreCharge;
    private boolean ignoreQueryProperties;
    private int[] frozenMatch;
    private boolean[] allowed;
    private int[] match;
    private boolean[] used;
    private int depth;
    private int[] result;

    public void setQuery(Molecule query) {
        this.query = query;
        queryAromatic = aromaticRingBonds(query);
    }

    public void setTarget(Molecule target) {
        this.target = target;
        targetAromatic = aromaticRingBonds(target);
    }

    public void setMolecules(Molecule query, Molecule target) {
        setQuery(query);
        setTarget(target);
    }

    public void setIgnoreCharge(boolean ignoreCharge) {
        this.ignoreCharge = ignoreCharge;
    }

    /**
     * While false, a query atom * matches any element.
     */
    public void setIgnoreQueryProperties(boolean ignoreQueryProperties) {
        this.ignoreQueryProperties = ignoreQueryProperties;
    }

    /**
     * The patterns have no coordinates, so there is no geometry to match.
     */
    public void setIgnoreGeometryMatching(boolean ignore, int level) {
    }

    /**
     * @param frozenMatch per query atom the target atom it must map to, or -1
     */
    public void setFrozenMatch(int[] frozenMatch) {
        this.frozenMatch = frozenMatch;
    }

    /**
     * Only these target atoms may take part in a match.
     */
    public void restrictMatching(int[] targetAtoms) {
        allowed = new boolean[target.getAtomCount()];
        for (int atom : targetAtoms) {
            allowed[atom] = true;
        }
    }

    public boolean findFirst() {
        match = new int[query.getAtomCount()];
        Arrays.fill(match, -1);
        used = new boolean[target.getAtomCount()];
        depth = 0;
        return search();
    }

    public boolean findNext() {
        if (result == null) {
            return false;
        }
        depth = match.length - 1;
        return search();
    }

    /**
     * @return the target atom index per query atom of the last match, null if there is none
     */
    public int[] getResult() {
        return result;
    }

    /**
     * Moves the query atom at depth to its next fitting target atom, backing up a level when none
     * is left, until every query atom is mapped or the search is exhausted.
     */
    private boolean search() {
        while (depth >= 0) {
            int q = depth;
            if (match[q] >= 0) {
                used[match[q]] = false;
            }
            int t = match[q] + 1;
            while (t < used.length && !fits(q, t)) {
                t++;
            }
            if (t == used.length) {
                match[q] = -1;
                depth--;
            } else {
                match[q] = t;
                used[t] = true;
                if (q == match.length - 1) {
                    result = match.clone();
                    return true;
                }
                depth++;
            }
        }
        result = null;
        return false;
    }

    private boolean fits(int q, int t) {
        if (used[t] || (allowed != null && !allowed[t])
                || (frozenMatch != null && frozenMatch[q] >= 0 && frozenMatch[q] != t)) {
            return false;
        }
        MolAtom qa = query.getAtom(q);
        MolAtom ta = target.getAtom(t);
        if (qa.getAtno() != ta.getAtno() && (qa.getAtno() != 0 || ignoreQueryProperties)) {
            return false;
        }
        if (!ignoreCharge && qa.getCharge() != ta.getCharge()) {
            return false;
        }
        int[][] qbtab = query.getBtab();
        int[][] tbtab = target.getBtab();
        for (int p = 0; p < q; p++) {
            if (qbtab[q][p] >= 0) {
                int qb = qbtab[q][p];
                int tb = tbtab[t][match[p]];
                if (tb < 0 || (target.getBond(tb).getType() != query.getBond(qb).getType()
                        && (queryAromatic[qb] & targetAromatic[tb]) == 0)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Per bond, the sizes of the SSSR rings holding it that AtomTypizer's rule finds aromatic, as
     * bits 1 << size.
     */
    private static int[] aromaticRingBonds(Molecule mol) {
        AtomTypizer rule = new CarbonTypizer();
        rule.init(mol);
        int[] aromatic = new int[mol.getBondCount()];
        int[][] ringBonds = mol.getSSSRBonds();
        for (int r = 0; r < ringBonds.length; r++) {
            if (rule.isAromaticRing(rule.sssr[r])) {
                for (int bond : ringBonds[r]) {
                    aromatic[bond] |= 1 << ringBonds[r].length;
                }
            }
        }
        return aromatic;
    }
}
