/*
 * Stand-in for the toolkit's SMILES import; CDK's SmilesParser reads the SMILES (and kekulises
 * aromatic input) and its atoms and bonds are copied into the Molecule.
 */
package beldetia.marvin.io.formats.smiles;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.io.IOException;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmilesParser;

public class SmilesImport {

    /**
     * Adds the atoms and bonds of the SMILES to mol: per atom its atomic number (0 for *), charge,
     * atom map and implicit hydrogen count; bonds of type 1, 2 or 3.
     */
    public void readMol(String smiles, Molecule mol) throws IOException {
        IAtomContainer container;
        try {
            container = new SmilesParser(SilentChemObjectBuilder.getInstance()).parseSmiles(smiles);
        } catch (InvalidSmilesException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
        MolAtom[] atoms = new MolAtom[container.getAtomCount()];
        for (int i = 0; i < atoms.length; i++) {
            IAtom atom = container.getAtom(i);
            atoms[i] = new MolAtom(atom.getAtomicNumber() == null ? 0 : atom.getAtomicNumber());
            atoms[i].setCharge(atom.getFormalCharge() == null ? 0 : atom.getFormalCharge());
            Integer map = atom.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            atoms[i].setAtomMap(map == null ? 0 : map);
            atoms[i].setImplicitHcount(atom.getImplicitHydrogenCount() == null ? 0 : atom.getImplicitHydrogenCount());
            mol.add(atoms[i]);
        }
        for (IBond bond : container.bonds()) {
            mol.add(new MolBond(atoms[bond.getBegin().getIndex()], atoms[bond.getEnd().getIndex()], bond.getOrder().numeric()));
        }
    }
}
