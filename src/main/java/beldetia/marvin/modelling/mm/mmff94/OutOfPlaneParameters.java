/*
 * Holds the MMFF94 out-of-plane parameters (four atom indices, force constant koop, source) and
 * builds an OutOfPlaneComponent for a given out-of-plane internal coordinate. getComponent finds
 * the angle-bending component already registered in the molecule for the coordinate's first three
 * atoms. It then pairs the coordinate with that angle's coordinate and hands the component the
 * force constant. The angle-bending components must therefore exist before getComponent is called,
 * or an IllegalArgumentException is thrown.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

public class OutOfPlaneParameters extends MultipleFFComponentProvider
        implements FFComponentProvider {

    /* Indeces (map) of adjacent atoms in the structure */
    private int atomI;
    private int atomJ;
    private int atomK;
    private int atomL;

    /* Force constant */
    private double koop;

    /* Comment */
    private String source;

    public int getI() {
        return atomI;
    }

    public void setI(int atomI) {
        this.atomI = atomI;
    }

    public int getJ() {
        return atomJ;
    }

    public void setJ(int atomJ) {
        this.atomJ = atomJ;
    }

    public int getK() {
        return atomK;
    }

    public void setK(int atomK) {
        this.atomK = atomK;
    }

    public int getL() {
        return atomL;
    }

    public void setL(int atomL) {
        this.atomL = atomL;
    }

    public double getKoop() {
        return koop;
    }

    public void setKoop(double koop) {
        this.koop = koop;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public MMFFComponent getComponent(InternalCoordinate coordinate, MMFFMolecule molecule) {
        coordinate.getCartesianCoordinates();
        int indeces[] = coordinate.getAtomIndeces();
        // Slot 0 holds the out-of-plane coordinate and slot 1 the IJK angle, the same order in
        // which OutOfPlaneComponent fills its two B-matrix lines.
        InternalCoordinate[] coords = new InternalCoordinate[2];
        AngleComponent angle = findAngleComponent(molecule, indeces);
        coords[0] = coordinate;
        coords[1] = angle.getInternalCoordinates()[0];
        OutOfPlaneComponent outofplane = new OutOfPlaneComponent();
        outofplane.setKoop(getKoop());
        outofplane.setAngleComponent(angle);
        // setInternalCoordinates also allocates the two-slot B-matrix line array that the
        // component's energy calculation writes into.
        outofplane.setInternalCoordinates(coords);
        return outofplane;
    }

    /**
     * Linear scan that needs indeces[1] to be the angle's central atom and compares the outer pair
     * both ways round, so {4, 2, 7} matches a stored angle {7, 2, 4}; atom L at indeces[3] plays
     * no part, and no match throws IllegalArgumentException.
     */
    private AngleComponent findAngleComponent(MMFFMolecule molecule, int[] indeces) {
        MMFFComponent[] comps = molecule.getMMFFCompArray(MMFF94.ANGLE_BENDING);
        int[][] compIndeces = molecule.getMMFFCompIndeces(MMFF94.ANGLE_BENDING);

        for(int i = 0; i < comps.length; i++) {
            if(indeces[1] == compIndeces[i][1]
                    && ((indeces[0] == compIndeces[i][0] && indeces[2] == compIndeces[i][2])
                    || (indeces[0] == compIndeces[i][2] && indeces[2] == compIndeces[i][0]))) {

                return (AngleComponent) comps[i];
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * Out-of-plane terms report no optimal values; callers receive null.
     */
    @Override
    public double[] getOptimalValues() {
        return null;
    }


}
