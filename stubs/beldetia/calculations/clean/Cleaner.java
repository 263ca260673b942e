/*
 * Stand-in for the toolkit's Cleaner; OpenChemLib's ConformerGenerator, with a fixed seed, builds
 * the 3D coordinates.
 */
package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import org.openmolecules.chem.conf.gen.ConformerGenerator;

import com.actelion.research.chem.StereoMolecule;

public class Cleaner {

    private static final long SEED = 1234;

    /**
     * Writes 3D coordinates to the atoms, in order, and sets the dimension to 3.
     *
     * @param dim only 3 is served
     * @param options the force field in brackets, as "[mmff94]"; the generator uses its own
     */
    public static void clean(Molecule mol, int dim, String options) {
        StereoMolecule copy = new StereoMolecule();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            copy.setAtomCharge(copy.addAtom(mol.getAtom(i).getAtno()), mol.getAtom(i).getCharge());
        }
        int[][] btab = mol.getBtab();
        for (int i = 0; i < btab.length; i++) {
            for (int j : mol.getCtab()[i]) {
                if (i < j) {
                    int type = mol.getBond(btab[i][j]).getType();
                    copy.addBond(i, j, type == 3 ? StereoMolecule.cBondTypeTriple
                            : type == 2 ? StereoMolecule.cBondTypeDouble : StereoMolecule.cBondTypeSingle);
                }
            }
        }
        // The generator moves hydrogen atoms behind the others; the map tells where each will go.
        int[] moved = copy.getHandleHydrogenMap();
        StereoMolecule conformer = new ConformerGenerator(SEED, false).getOneConformerAsMolecule(copy);
        if (conformer == null) {
            throw new IllegalArgumentException("Cannot build 3D coordinates: no conformer for this molecule");
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom atom = mol.getAtom(i);
            atom.setX(conformer.getAtomX(moved[i]));
            atom.setY(conformer.getAtomY(moved[i]));
            atom.setZ(conformer.getAtomZ(moved[i]));
        }
        mol.setDim(3);
    }
}
