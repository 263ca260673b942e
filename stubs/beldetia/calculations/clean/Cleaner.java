/*
 * Stand-in for the toolkit's Cleaner; CDK's ModelBuilder3D, with the force field named in the
 * brackets of the options, builds the 3D coordinates.
 */
package beldetia.calculations.clean;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import javax.vecmath.Point3d;

import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.modeling.builder3d.ModelBuilder3D;
import org.openscience.cdk.modeling.builder3d.TemplateHandler3D;
import org.openscience.cdk.silent.SilentChemObjectBuilder;

public class Cleaner {

    /**
     * Writes 3D coordinates to the atoms, in order, and sets the dimension to 3.
     *
     * @param dim only 3 is served
     * @param options the force field in brackets, as "[mmff94]"
     */
    public static void clean(Molecule mol, int dim, String options) {
        String forceField = options.substring(options.indexOf('[') + 1, options.indexOf(']'));
        IAtomContainer container;
        try {
            container = ModelBuilder3D.getInstance(TemplateHandler3D.getInstance(), forceField,
                    SilentChemObjectBuilder.getInstance()).generate3DCoordinates(mol.toAtomContainer(), false);
        } catch (Exception ex) {
            throw new IllegalArgumentException("Cannot build 3D coordinates: " + ex.getMessage(), ex);
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            Point3d p = container.getAtom(i).getPoint3d();
            MolAtom atom = mol.getAtom(i);
            atom.setX(p.x);
            atom.setY(p.y);
            atom.setZ(p.z);
        }
        mol.setDim(3);
    }
}
