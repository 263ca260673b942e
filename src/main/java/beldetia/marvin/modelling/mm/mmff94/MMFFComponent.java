/*
 * Base for one force-field term: subclasses supply the energy, a derivative for each internal
 * coordinate, those coordinates and their B-matrix lines, and addGradient turns the derivatives
 * into Cartesian gradient contributions.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

import java.text.DecimalFormat;

public abstract class MMFFComponent {

    protected static DecimalFormat df = new DecimalFormat("0.000");
    protected FFFunctions function = new FFFunctions();
    protected InternalCoordinate.BMatrixLine[] bMatrixLine;
    private double[] derivatives;
    private int[] atomIndeces;
    private double[] lineVector;

    public abstract double getEnergy();

    public abstract double[] getDerivative();

    /**
     * For each derivative i, the matching B-matrix line is scaled by that derivative and its
     * 3-value blocks are added at 3 times each atom's index. The coordinate and B-matrix arrays
     * must be in the same order and at least as long as the derivatives. For example, block j = 1
     * for atoms [4, 7] lands in gradient[21..23].
     */
    public void addGradient(double[] gradient) {
        derivatives = getDerivative();
        for (int i = 0; i < derivatives.length; i++) {

            atomIndeces = getInternalCoordinates()[i].getAtomIndeces();
            lineVector = JLinAlg.VectScale(getBMatrixLine()[i].getLineArray(), derivatives[i]);
            for (int j = 0; j < atomIndeces.length; j++) {
                //atom index * 3, because 3 coord are needed
                JLinAlg.VectAdd(3, lineVector, 3 * j, gradient, 3 * atomIndeces[j], gradient, 3 * atomIndeces[j]);
            }
        }
    }

    public abstract InternalCoordinate[] getInternalCoordinates();

    public InternalCoordinate.BMatrixLine[] getBMatrixLine() {
        return bMatrixLine;
    }

    public abstract int getType();

    @Override
    public abstract String toString();
}
