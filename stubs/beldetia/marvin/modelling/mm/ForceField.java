/*
 * Stand-in for the toolkit's ForceField interface; the implementing force field (MMFF94) does the
 * work, and GradientOptimization drives it through the variable and function methods.
 */
package beldetia.marvin.modelling.mm;

import beldetia.marvin.modelling.util.SimpleCanceller;
import beldetia.struc.Molecule;

import java.util.BitSet;

public interface ForceField {

    boolean init(Molecule m);

    void disableEnergyComponent(BitSet bitSet);

    double getEnergy();

    double[] getForceFieldGradient();

    Molecule getMoleculeWithLastUsedCoordinates();

    double[] getNumericDerivates();

    double getScaleForOptimizer();

    void setScaleForOptimizer(double scale);

    @Deprecated
    boolean isInit();

    void setAngleScaleAtDihedralsLimit(double angleScaleAtDihedralsLimit);

    void setAngleScaleAtInversionLimit(double angleScaleAtInversionLimit);

    double getEqulibriumBondLength(int atom1Index, int atom2Index);

    boolean isForceFieldCorrupted();

    void clearForceFieldCorrupted();

    void setCanceller(SimpleCanceller sc);

    boolean isCancelled();

    void setCrd(double[] crd);

    /** The optimized variables: the Cartesian coordinates, x, y, z per atom. */
    double[] getVariables();

    boolean setVariables(double[] variables);

    /** Energy scaled for the optimizer. */
    double getFunctionValue();

    /** Gradient scaled for the optimizer. */
    double[] getFunctionGradient();
}
