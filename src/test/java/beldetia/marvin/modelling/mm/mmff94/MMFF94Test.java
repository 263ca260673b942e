/*
 * Exercises MMFF94 as a caller does: preparing molecules and rejecting unparameterized ones, the
 * energy terms at a fixed acetic-acid geometry with a finite-difference gradient check, optimizing
 * one and several molecules, switching terms off, the text report, cancellation and FFFunctions'
 * derivative self-check. Each test builds its own MMFF94.
 */
package beldetia.marvin.modelling.mm.mmff94;

import static org.junit.jupiter.api.Assertions.*;

import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * One test per job of the force field, as a caller uses it.
 */
class MMFF94Test {

    /** A molecule from SMILES with its hydrogens made explicit (and appended). */
    static Molecule mol(String smiles) throws Exception {
        Molecule mol = new Molecule();
        new SmilesImport().readMol(smiles, mol);
        mol.addExplicitHydrogens();
        return mol;
    }

    /** Acetic acid at a reference geometry: C C O(=) O H H H H. */
    static Molecule aceticAcid() throws Exception {
        Molecule mol = mol("C(C(=O)O[H])([H])([H])[H]");
        // The loop reads values 3i to 3i+2 for each atom, so the 24 numbers cover exactly eight
        // atoms.
        double[] xyz = {-0.95617, -0.07440, -0.09157, 0.48916, 0.29030, -0.01037, 0.97187, 1.39223, -0.20558,
            1.26585, -0.75919, 0.31578, 2.17266, -0.38751, 0.33431, -1.30131, -0.43921, 0.87895,
            -1.53830, 0.81211, -0.35869, -1.10376, -0.83433, -0.86282};
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            atom.setX(xyz[3 * i]);
            atom.setY(xyz[3 * i + 1]);
            atom.setZ(xyz[3 * i + 2]);
        }
        mol.setDim(3);
        return mol;
    }

    static double termEnergy(MMFF94 ff, int type) {
        double e = 0;
        for (Object component : ff.getMMFFComponents(type)) {
            e += ((MMFFComponent) component).getEnergy();
        }
        return e;
    }

    static double distance(Molecule m, int a, int b) {
        MolAtom p = m.getAtom(a), q = m.getAtom(b);
        return Math.sqrt(Math.pow(p.getX() - q.getX(), 2) + Math.pow(p.getY() - q.getY(), 2) + Math.pow(p.getZ() - q.getZ(), 2));
    }

    @Test
    void prepareTypesAtomsAndGivesPartialCharges() throws Exception {
        MMFF94 ff = new MMFF94();
        assertTrue(ff.init(mol("OC(=O)C")));
        MMFFMolecule mm = ff.getMMFFMolecule();
        // The order is acid O, carbonyl C, O= and methyl C, then the acid H (type 24) and the
        // methyl H. The partial charges sum to zero: -0.65 + 0.659 - 0.57 + 0.061 + 0.5 = 0.
        assertArrayEquals(new int[]{6, 3, 7, 1, 24, 5, 5, 5}, mm.getAtomTypes());
        assertArrayEquals(new double[]{-0.65, 0.659, -0.57, 0.061, 0.5, 0, 0, 0}, mm.getPartialAtomCharges(), 1e-9);
        assertEquals("C=O", mm.getLabelOfAtom(1));

        // A null or empty molecule makes init return false rather than throw, and so do the two
        // unparameterized cases below.
        assertFalse(ff.init((Molecule) null));
        assertFalse(ff.init(new Molecule()));
        // no Si-Si bond parameter; Se is bonded but untyped
        assertFalse(ff.init(mol("[SiH3][SiH3]")));
        assertFalse(ff.init(mol("C[Se]C")));
    }

    @Test
    void energyAndGradientAtTheCurrentGeometry() throws Exception {
        MMFF94 ff = new MMFF94();
        assertTrue(ff.init(aceticAcid()));
        // The total is the five bonded terms plus vdW and Coulomb: 0.0470 + 1.5053 + 0.0381 + 0 +
        // 0.4232 + 0.5784 - 28.9979 = -26.4059.
        assertEquals(-26.4059, ff.getEnergy(), 0.01);
        // bond, angle, stretch-bend, out-of-plane, torsion
        double[] terms = {0.0470, 1.5053, 0.0381, 0.0000, 0.4232};
        for (int t = 0; t < terms.length; t++) {
            // Relies on the term constants following BOND_STRETCHING consecutively, in the order
            // of the terms array.
            assertEquals(terms[t], termEnergy(ff, MMFF94.BOND_STRETCHING + t), 0.01);
        }
        assertEquals(0.5784, ff.getMMFFMolecule().getVanDerWaals().getEnergy(), 0.01);
        assertEquals(-28.9979, ff.getMMFFMolecule().getCharges().getEnergy(), 0.01);

        double[] x = ff.getVariables().clone();
        double[] g = ff.getForceFieldGradient().clone();
        double e = ff.getEnergy();
        // The optimizer sees the energy and the gradient multiplied by getScaleForOptimizer.
        assertEquals(e * ff.getScaleForOptimizer(), ff.getFunctionValue(), 1e-12);
        assertEquals(g[4] * ff.getScaleForOptimizer(), ff.getFunctionGradient()[4], 1e-12);
        double h = 1e-5;
        // This is a central difference with h = 1e-5: (E(x+h) - E(x-h)) / 2h must match each
        // analytic gradient entry within 1e-5. The two probes go through setCrd and setVariables,
        // so both must refresh the energy.
        for (int i = 0; i < x.length; i++) {
            double[] y = x.clone();
            y[i] += h;
            ff.setCrd(y);
            double plus = ff.getEnergy();
            y[i] -= 2 * h;
            ff.setVariables(y);
            assertEquals(g[i], (plus - ff.getEnergy()) / (2 * h), 1e-5);
        }
        // Restoring the start coordinates must give back e exactly, so no state from the probes
        // may linger.
        ff.copyCoordinatesFrom(x);
        assertEquals(e, ff.getEnergy(), 1e-12);

        // below the cutoff, a vdW derivative keeps to its own pair when another pair comes between
        FFFunctions first = new FFFunctions(), second = new FFFunctions();
        // The derivative is read right after an energy call at the same distance. It is read again
        // after energy calls on both objects, and the two reads must be identical.
        first.initVanDerWaals(0.7, 1.05, 1.282, '-', 1.05, 1.282, '-', 3.95, 3.95, 0.65, 0.65);
        second.initVanDerWaals(0.7, 0.25, 1.209, '-', 1.05, 1.282, '-', 2.97, 3.95, 0.56, 0.65);
        first.scaledVanDerWaals(0.5);
        double der = first.scaledVanDerWaalsDer(0.5);
        first.scaledVanDerWaals(0.5);
        second.scaledVanDerWaals(0.5);
        assertEquals(der, first.scaledVanDerWaalsDer(0.5), 1e-12);
    }

    @Test
    void optimizeCleansA0DMoleculeAndMinimizes() throws Exception {
        // S(VI) with four neighbours: a start with atoms on one point never reaches the minimum
        Molecule m = mol("CS(=O)(=O)N");
        MMFF94 ff = new MMFF94();
        assertTrue(ff.init(m));
        // The check below recomputes the RMS as sqrt(sum of g² / 3N) over the scaled gradient and
        // requires it to stay within this limit.
        ff.setGradientRMSLimit(1e-5);
        assertTrue(ff.optimize());
        assertEquals(3, m.getDim());
        double sum = 0;
        for (double g : ff.getFunctionGradient()) {
            sum += g * g;
        }
        assertTrue(Math.sqrt(sum / m.getAtomCount() / 3) <= 1e-5);
        Molecule out = ff.getMoleculeWithLastUsedCoordinates();
        // The returned molecule is the input object itself, carrying the optimized coordinates.
        assertSame(m, out);
        assertEquals(-86.4938, ff.getEnergy(), 0.01);
        // At the minimum, the S=O bond (atoms 1, 2) lies within 0.01 of its equilibrium length and
        // C-S (atoms 0, 1) within 0.02.
        assertEquals(ff.getEqulibriumBondLength(1, 2), distance(out, 1, 2), 0.01);
        assertEquals(ff.getEqulibriumBondLength(0, 1), distance(out, 0, 1), 0.02);
    }

    @Test
    void optimizeSeveralMolecules() throws Exception {
        Molecule a = mol("CO"), b = mol("CN");
        MMFF94 ff = new MMFF94();
        assertTrue(ff.init(new Molecule[]{a, b}));
        assertTrue(ff.optimizeAll());
        Molecule[] out = ff.getMolecules(true);
        assertArrayEquals(new Molecule[]{a, b}, out);
        assertArrayEquals(out, ff.getMolecules(false));
        assertEquals(1.418, distance(a, 0, 1), 0.02);
        assertEquals(1.451, distance(b, 0, 1), 0.02);

        // A single molecule without parameters makes init fail for the whole array.
        assertFalse(ff.init(new Molecule[]{a, mol("[SiH3][SiH3]")}));
    }

    @Test
    void disabledTermsAreLeftOutAtTheNextInit() throws Exception {
        Molecule m = aceticAcid();
        MMFF94 ff = new MMFF94();
        ff.init(m);
        double all = ff.getEnergy();
        double torsion = termEnergy(ff, MMFF94.TORSION);
        // disable only marks the term. The components from the last init stay, so the energy is
        // unchanged until init runs again.
        ff.disable(MMFF94.TORSION);
        assertFalse(ff.isEnabled(MMFF94.TORSION));
        assertEquals(all, ff.getEnergy(), 1e-12);
        ff.init(m);
        // After init, the total drops by exactly the torsion energy and the report has no torsion
        // lines. The torsion components are still built, though, and they sum to the old value.
        assertEquals(all - torsion, ff.getEnergy(), 1e-9);
        assertFalse(ff.toString().contains("Torsion:"));
        assertEquals(torsion, termEnergy(ff, MMFF94.TORSION), 1e-9);

        // Re-enabling also takes effect only at the next init.
        ff.enableAllEnergyComp();
        ff.init(m);
        assertEquals(all, ff.getEnergy(), 1e-9);
        assertTrue(ff.toString().contains("Torsion:"));
    }

    @Test
    void reportAndAtomPairTerms() throws Exception {
        MMFF94 ff = new MMFF94();
        ff.init(aceticAcid());
        String report = ff.toString();
        assertTrue(report.contains("Molecule: C"));
        assertTrue(report.contains("Atom: 4; ATNO: 1; mmff type: 24; formal charge: 0.0; partial atom charge: 0.5\n"));
        for (String term : new String[]{"Bond: 0 1 = ", "Angle: ", "Stretch-bend: ", "Torsion: ", "vdW: ", "Coulomb: "}) {
            assertTrue(report.contains(term), term);
        }
        // The total is appended in Double's default string form, so it must match getEnergy
        // exactly.
        assertTrue(report.endsWith("Total MMFF energy: " + ff.getEnergy() + "\n"));
        // Only pairs farther than 1-3 interact: O=C-O-H and C-C-O-H.
        Matcher coulomb = Pattern.compile("Coulomb: (\\d+) (\\d+) ").matcher(report);
        StringBuffer pairs = new StringBuffer();
        while (coulomb.find()) {
            pairs.append(coulomb.group(1)).append('-').append(coulomb.group(2)).append(' ');
        }
        assertEquals("0-4 2-4 ", pairs.toString());

        assertEquals(1.492, ff.getEqulibriumBondLength(1, 0), 1e-9);
        assertEquals(0.0, ff.getEqulibriumBondLength(0, 4));
        MMFFMolecule mm = ff.getMMFFMolecule();
        // getLongRange_E is the pair's Coulomb plus vdW energy. For the bonded atoms 1 and 2, both
        // the energy and its derivative are 0.
        assertEquals(mm.getElectr_E(2, 4) + mm.getVDW_E(2, 4), ff.getLongRange_E(2, 4), 1e-12);
        assertTrue(ff.getLongRange_E(2, 4) < -20);
        assertEquals(0.0, ff.getLongRange_E(1, 2));
        assertEquals(0.0, ff.getLongRange_dE(1, 2));
    }

    @Test
    void cancelledOptimizationStops() throws Exception {
        MMFF94 ff = new MMFF94();
        ff.init(aceticAcid());
        double e = ff.getEnergy();
        // A canceller that always answers true makes optimize return false and leaves the energy
        // as it was.
        ff.setCanceller(() -> true);
        assertFalse(ff.optimize());
        assertEquals(e, ff.getEnergy(), 1e-12);
    }

    @Test
    void ffFunctionsMainPrintsMatchingDerivatives() {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // main prints to standard error, which is captured here and restored in finally even if
        // main throws.
        System.setErr(new PrintStream(out));
        try {
            FFFunctions.main(new String[0]);
        } finally {
            System.setErr(err);
        }
        String[] lines = out.toString().split("\n");
        assertEquals(1000, lines.length);
        for (String line : lines) {
            String[] pair = line.trim().split("\\s+");
            assertEquals(Double.parseDouble(pair[0]), Double.parseDouble(pair[1]), 1e-6);
        }
    }
}
