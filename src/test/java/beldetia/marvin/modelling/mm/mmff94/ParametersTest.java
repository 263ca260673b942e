/*
 * Checks the rules behind preparation: types and partial charges for ring and charged molecules,
 * bond type 1 between conjugated atoms, table key order, torsion wildcards, the extra-angle and
 * default stretch-bend fallbacks, out-of-plane key order, and how the substructure search
 * enumerates and restricts matches. prepared() runs a full init and asserts that it succeeds.
 */
package beldetia.marvin.modelling.mm.mmff94;

import static beldetia.marvin.modelling.mm.mmff94.MMFF94Test.mol;
import static org.junit.jupiter.api.Assertions.*;

import beldetia.marvin.modelling.mm.mmff94.extra.ExtraAngleParameters;
import beldetia.marvin.modelling.mm.mmff94.extra.Substructure3DSearch_MMFF;
import beldetia.struc.Molecule;

import org.junit.jupiter.api.Test;

/**
 * The rules that preparing a molecule rests on: typing, charges, the parameter lookups with their
 * wildcards and fallbacks, and the patterns behind them.
 */
class ParametersTest {

    static MMFFMolecule prepared(String smiles) throws Exception {
        MMFF94 ff = new MMFF94();
        assertTrue(ff.init(mol(smiles)));
        return ff.getMMFFMolecule();
    }

    @Test
    void typizersAndPatternsGiveTypesAndCharges() throws Exception {
        // ring O from a pattern, ring N and its H from the typizer and a pattern
        MMFFMolecule furan = prepared("o1cccc1");
        assertArrayEquals(new int[]{59, 63, 64, 64, 63, 5, 5, 5, 5}, furan.getAtomTypes());
        // The charges sum to zero: -0.28 - 0.01 - 0.15 - 0.15 - 0.01 + 4 × 0.15 = 0.
        assertArrayEquals(new double[]{-0.28, -0.01, -0.15, -0.15, -0.01, 0.15, 0.15, 0.15, 0.15}, furan.getPartialAtomCharges(), 1e-9);
        MMFFMolecule pyrrole = prepared("[nH]1cccc1");
        assertArrayEquals(new int[]{39, 63, 64, 64, 63, 23, 5, 5, 5, 5}, pyrrole.getAtomTypes());
        // The charges sum to zero: 0.0332 - 0.3016 - 0.15 - 0.15 - 0.3016 + 0.27 + 4 × 0.15 = 0.
        assertArrayEquals(new double[]{0.0332, -0.3016, -0.15, -0.15, -0.3016, 0.27, 0.15, 0.15, 0.15, 0.15}, pyrrole.getPartialAtomCharges(), 1e-9);
        // fused rings: the pyrrole patterns meet indole's five-membered ring, kekulised with one double bond
        assertArrayEquals(new int[]{37, 37, 37, 63, 39, 63, 64, 64, 37, 5, 5, 5, 23, 5, 5, 5}, prepared("c1ccc2[nH]ccc2c1").getAtomTypes());
        // formal charges spread over the carboxylate oxygens and onto the ammonium's neighbours
        MMFFMolecule glycine = prepared("[NH3+]CC(=O)[O-]");
        assertArrayEquals(new int[]{34, 1, 41, 32, 32, 36, 36, 36, 5, 5}, glycine.getAtomTypes());
        // The atoms run N C C O O, then N's three H and the CH2's two H. The -1 is shared as -0.5
        // per oxygen, and the partial charges sum to zero: -0.853 + 0.397 + 0.906 - 1.8 + 3 × 0.45
        // = 0.
        assertArrayEquals(new double[]{1, 0, 0, -0.5, -0.5, 0, 0, 0, 0, 0}, glycine.formalCharges, 1e-9);
        assertArrayEquals(new double[]{-0.853, 0.397, 0.906, -0.9, -0.9, 0.45, 0.45, 0.45, 0, 0}, glycine.getPartialAtomCharges(), 1e-9);

        // a type array without patterns still runs the typizers, and leaves the shared one's patterns
        MMFFMolecule ethane = prepared("CC");
        // setMoleculeProp reports false, and the six H keep type 0. A fresh ethane still gets type
        // 5 on its H.
        assertFalse(new FFAtomTypeArray().setMoleculeProp(ethane));
        assertArrayEquals(new int[]{1, 1, 0, 0, 0, 0, 0, 0}, ethane.getAtomTypes());
        assertArrayEquals(new int[]{1, 1, 5, 5, 5, 5, 5, 5}, prepared("CC").getAtomTypes());
    }

    /**
     * Matches the atoms in stored order only, so bond(mm, 1, 0) would return null where bond(mm,
     * 0, 1) succeeds.
     */
    static BondComponent bond(MMFFMolecule mm, int a, int b) {
        for (Object o : mm.getMMFFComponents(MMFF94.BOND_STRETCHING)) {
            int[] atoms = ((BondComponent) o).getInternalCoordinates()[0].getAtomIndeces();
            if (atoms[0] == a && atoms[1] == b) {
                return (BondComponent) o;
            }
        }
        return null;
    }

    @Test
    void singleBondsBetweenConjugatedAtomsHaveBondType1() throws Exception {
        MMFFMolecule butadiene = prepared("C=CC=C");
        // The double bond has type 0 and the single bond between the sp2 carbons type 1. Likewise,
        // the biphenyl inter-ring bond has type 1 and a ring bond type 0.
        assertEquals(0, bond(butadiene, 0, 1).getBT());
        assertEquals(1, bond(butadiene, 1, 2).getBT());
        assertEquals(1.430, bond(butadiene, 1, 2).getR0(), 1e-9);
        MMFFMolecule biphenyl = prepared("c1ccccc1-c1ccccc1");
        assertEquals(1, bond(biphenyl, 5, 6).getBT());
        assertEquals(1.436, bond(biphenyl, 5, 6).getR0(), 1e-9);
        assertEquals(0, bond(biphenyl, 0, 1).getBT());
        assertEquals(1.374, bond(biphenyl, 0, 1).getR0(), 1e-9);
    }

    @Test
    void keysFollowTheTableOrder() {
        FFProviderHM table = MMFF94.getParameters().getTorsionHashMap();
        // {5,1} is reversed because 5 > 1. In {5,2,1,1}, j=2 > k=1, so it is reversed. {5,1,1,3}
        // has j == k and i=5 > l=3, so it is reversed too. {5,1,2,3} keeps its order because j <
        // k.
        assertEquals("1 5", table.getKeyForTypes(new int[]{5, 1}));
        assertEquals("3 1 5", table.getKeyForTypes(new int[]{5, 1, 3}));
        assertEquals("1 1 2 5", table.getKeyForTypes(new int[]{5, 2, 1, 1}));
        assertEquals("3 1 1 5", table.getKeyForTypes(new int[]{5, 1, 1, 3}));
        assertEquals("5 1 2 3", table.getKeyForTypes(new int[]{5, 1, 2, 3}));
    }

    @Test
    void lookupsFallBackToWildcardsAndDefaults() throws Exception {
        // Cl C(H) Br C(H3): atoms 0 1 2 3, H 4 on C1, H 5-7 on C3
        MMFFMolecule mm = prepared("ClC(Br)C");
        Parameters p = MMFF94.getParameters();

        // The entry found for Cl C C H is keyed 5 1 1 12, the reverse of the atoms' order.
        TorsionParameters exact = (TorsionParameters) p.getTorsionHashMap().getParams(0, new int[]{0, 1, 3, 5}, mm);
        assertEquals("5 1 1 12", exact.getI() + " " + exact.getJ() + " " + exact.getK() + " " + exact.getL());
        // Br C C H has no exact entry, so the entry returned has the 0 wildcard at both ends. The
        // lookup with 3 as first argument finds nothing.
        TorsionParameters wildcard = (TorsionParameters) p.getTorsionHashMap().getParams(0, new int[]{2, 1, 3, 5}, mm);
        assertEquals(0, wildcard.getI());
        assertEquals(0, wildcard.getL());
        assertEquals(0.3, wildcard.getV3(), 1e-9);
        assertNull(p.getTorsionHashMap().getParams(3, new int[]{2, 1, 3, 5}, mm));

        // The Cl-C-Br angle comes from the extra parameters with theta0 108.9° in radians, while
        // Cl-C-C (atoms 0, 1, 3) comes from the table.
        FFComponentProvider angle = p.getAngleHashMap().getParams(0, new int[]{0, 1, 2}, mm);
        assertInstanceOf(ExtraAngleParameters.class, angle);
        assertEquals(Math.toRadians(108.9), angle.getOptimalValues()[0], 1e-9);
        assertInstanceOf(AngleParameters.class, p.getAngleHashMap().getParams(0, new int[]{0, 1, 3}, mm));

        StretchBendParameters rows = (StretchBendParameters) p.getStretchBendHashMap().getParams(new int[]{4, 1, 0}, mm);
        assertEquals(0.05, rows.getKbaIJK(), 1e-9);
        assertEquals(0.35, rows.getKbaKJI(), 1e-9);
        // Both orders fall to the row defaults, and for one of them only the reversed rows are
        // stored. The two constants come back swapped: 0.05/0.35 versus 0.35/0.05.
        StretchBendParameters reversed = (StretchBendParameters) p.getStretchBendHashMap().getParams(new int[]{0, 1, 4}, mm);
        assertEquals(0.35, reversed.getKbaIJK(), 1e-9);
        assertEquals(0.05, reversed.getKbaKJI(), 1e-9);

        // out-of-plane: centre second, the others ascending
        MMFFMolecule acid = prepared("CC(=O)O");
        // The centre is C1 (type 3), and the outer O3, C0 and O2 have types 6, 1 and 7. Sorted,
        // they give the key 1 3 6 7.
        OutOfPlaneParameters oop = (OutOfPlaneParameters) p.getOutOfPlanHashMap().getParams(new int[]{3, 1, 0, 2}, acid);
        assertEquals("1 3 6 7", oop.getI() + " " + oop.getJ() + " " + oop.getK() + " " + oop.getL());
    }

    @Test
    void substructureSearchWalksAllMatches() throws Exception {
        Molecule ethanol = mol("CCO");
        Molecule query = new Molecule();
        new beldetia.marvin.io.formats.smiles.SmilesImport().readMol("[H]C", query);
        Substructure3DSearch_MMFF search = new Substructure3DSearch_MMFF();
        search.setMolecules(query, ethanol);
        int count = 0;
        for (boolean found = search.findFirst(); found; found = search.findNext()) {
            // Query atom 0 is H and atom 1 is C. Ethanol's two carbons carry five H, so there are
            // five matches, and getResult is null after the last one.
            assertEquals(6, ethanol.getAtom(search.getResult()[1]).getAtno());
            count++;
        }
        assertEquals(5, count);
        assertNull(search.getResult());

        search.setFrozenMatch(new int[]{-1, 1});
        assertTrue(search.findFirst());
        // With C frozen to atom 1, the lowest-index H on it is atom 6.
        assertArrayEquals(new int[]{6, 1}, search.getResult());
        search.setFrozenMatch(null);
        // The frozen match is cleared first, because it would still force atom 1, which lies
        // outside the allowed set.
        search.restrictMatching(new int[]{0, 3});
        assertTrue(search.findFirst());
        assertFalse(search.findNext());

        Molecule anion = new Molecule();
        new beldetia.marvin.io.formats.smiles.SmilesImport().readMol("[O-]*", anion);
        search = new Substructure3DSearch_MMFF();
        search.setMolecules(anion, ethanol);
        // The neutral ethanol O fails on charge. Ignoring charge, the * matches any neighbour.
        // Ignoring query properties makes * (atomic number 0) need the same element, and no atom
        // fits.
        assertFalse(search.findFirst());
        search.setIgnoreCharge(true);
        assertTrue(search.findFirst());
        search.setIgnoreQueryProperties(true);
        assertFalse(search.findFirst());
    }
}
