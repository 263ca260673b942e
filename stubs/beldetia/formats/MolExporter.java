/*
 * Stand-in for the toolkit's MolExporter; CDK's SmilesGenerator writes the SMILES.
 */
package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;

import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class MolExporter {

    /**
     * @param format only "smiles" is served
     */
    public static String exportToFormat(Molecule mol, String format) throws IOException {
        if (!"smiles".equals(format)) {
            throw new IOException("Unsupported format: " + format);
        }
        try {
            return new SmilesGenerator(SmiFlavor.Default).create(mol.toAtomContainer());
        } catch (CDKException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }
}
