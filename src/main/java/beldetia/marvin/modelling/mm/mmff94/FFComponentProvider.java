package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * A parameter set that builds the energy component of an internal coordinate.
 */
public interface FFComponentProvider {

    /**
     * Builds the component for the internal coordinate of the molecule.
     */
    public MMFFComponent getComponent(InternalCoordinate intCoord, MMFFMolecule mol);

    /**
     * The reference values of the parameter set (e.g. r0, theta0), or null if it has none.
     */
    public double[] getOptimalValues();
}
