package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.linalg.JLinAlg;
import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;

/**
 * Pairwise term computed directly in Cartesian coordinates. Its gradient array spans all atoms and
 * is added as a whole instead of through B-matrix lines.
 */
public abstract class NonBondedComponent extends MMFFComponent {

    protected double r;
    protected double energy = 0;
    protected double[] gradient = null;
    /**
     * Provides pointer for crd.
     */
    protected double[] crd = null;
    /**
     * For atom 1 in the pair (atom1)
     */
    int off1;
    /**
     * For atom 2 in the pair (atom2)
     */
    int off2;
    private double dx, dy, dz;
    protected MMFFMolecule mol;
    private double dist;
    private double[] rat = new double[3];
    //These variables are required when adding force to the gradient.
    private int gradIndex1;
    private int gradIndex2;

    public void init(MMFFMolecule mol) {
        this.mol = mol;
        initAtomArray();
    }

    /**
     * Called from init once the molecule is set. Getting
     * atoms are implemented in descendances!
     */
    protected abstract void initAtomArray();

    /**
     * Calculates the distance of the atom pair and keeps its vector
     * components for a later derivative.
     *
     * @param atomIndex1 atom #1 in the pair
     * @param atomIndex2 atom #2 in the pair
     * @return distance of atom pair
     */
    protected double getDist(int atomIndex1, int atomIndex2) {
        off1 = atomIndex1 * 3;
        off2 = atomIndex2 * 3;
        //Gets the distance of two atoms as a vector:
        dx = crd[off2++] - crd[off1++];
        dy = crd[off2++] - crd[off1++];
        dz = crd[off2] - crd[off1];

        dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return dist;
    }

    /**
     * Divides by the last distance; coincident atoms give a non-finite result.
     */
    private void computeUnitVector() {
        rat[0] = dx / dist;
        rat[1] = dy / dist;
        rat[2] = dz / dist;
    }

    protected abstract void calc();

    @Override
    public double getEnergy() {
        calc();
        return energy;
    }

    @Override
    public double[] getDerivative() {
        return gradient;
    }

    /**
     * The fourth rule of derivation: cartesian coordinates of two points in a
     * Euclidean space: the derivative of other than constant force (!) is
     * simply the unit vector multiplied by the module of F' where F' is the
     * derivative according to the distance / r (r is the distance of the two
     * points)
     *
     * @param derF derivative of the energy by the distance
     * @param atomIndex1 One of the atoms.
     * @param atomIndex2 Another atom.
     */
    protected void addDerivative(double derF, int atomIndex1, int atomIndex2) {
        // Atom 1 gets derF times the unit vector added and atom 2 gets the same subtracted, so the
        // two contributions of a pair cancel in sum.
        computeUnitVector();
        rat[0] *= derF;
        rat[1] *= derF;
        rat[2] *= derF;
         
        gradIndex1 = atomIndex1 * 3;
        gradIndex2 = atomIndex2 * 3;
        // gradient is updated with the vector:
        gradient[gradIndex1++] += rat[0];
        gradient[gradIndex1++] += rat[1];
        gradient[gradIndex1] += rat[2];

        gradient[gradIndex2++] -= rat[0];
        gradient[gradIndex2++] -= rat[1];
        gradient[gradIndex2] -= rat[2];
    }

    @Override
    public InternalCoordinate[] getInternalCoordinates() {
        // No internal coordinates; addGradient is overridden so the base B-matrix loop is never
        // used.
        return null;
    }

    @Override
    public void addGradient(double[] gradient) {
        // Element-wise sum; both arrays must have the same length.
        JLinAlg.VectAdd(gradient, getDerivative(), gradient);
    }
}
