/*
 * Reads a SMILES, adds explicit hydrogens and 3D coordinates, prepares the molecule for MMFF94,
 * optimizes its geometry and prints the energy before and after, then the force field's report.
 *
 *   mvn -B package
 *   java -cp "target/classes:target/lib/*" examples/Optimize.java "CC(=O)O"
 */
import beldetia.calculations.clean.Cleaner;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.struc.Molecule;

import java.io.IOException;

public class Optimize {

    public static void main(String[] args) throws Exception {
        String smiles = args.length > 0 ? args[0] : "CCO";
        Molecule mol = new Molecule();
        try {
            new SmilesImport().readMol(smiles, mol);
        } catch (IOException ex) {
            System.err.println("Cannot read the SMILES: " + ex.getMessage());
            System.exit(1);
        }
        mol.addExplicitHydrogens();
        Cleaner.clean(mol, 3, "[mmff94]");
        MMFF94 mmff = new MMFF94();
        if (!mmff.init(mol)) {
            System.err.println("MMFF94 has no parameters for " + smiles);
            System.exit(1);
        }
        System.out.printf("Energy before: %.4f kcal/mol%n", mmff.getEnergy());
        boolean converged = mmff.optimize();
        System.out.printf("Energy after:  %.4f kcal/mol (%s)%n", mmff.getEnergy(), converged ? "converged" : "not converged");
        System.out.println(mmff);
    }
}
