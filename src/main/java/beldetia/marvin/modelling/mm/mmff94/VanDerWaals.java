/*
 * Computes the van der Waals energy and gradient over every atom pair that the coordinate system
 * does not mark as close. Per-atom-type parameters are static tables filled by readParameters,
 * which must run before any evaluation. initAtomArray must run before calc, because calc iterates
 * only the pair list that method builds. Below the distance cutoff, the pair function is
 * initialised at the cutoff and evaluated in its scaled form at the actual distance. getE and
 * getdE evaluate a single pair on demand.
 */
package beldetia.marvin.modelling.mm.mmff94;

import java.util.BitSet;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class VanDerWaals extends NonBondedComponent {

    /**
     * The static tables are indexed directly by atom type, hold 100 entries and are shared by
     * every instance.
     */
    private static double[] alpha;

    private static double[] nValue;

    private static double[] aValue;

    private static double[] gValue;

    private static char[] daType;

    private static double[] alphaPow;

    private static double[] sqrtRatio;

    private int type1;

    private int type2;

    /**
     * Pairs closer than this distance take the scaled branch in computePair and calc.
     */
    private double cutoff = .7;

    private double pairEnergy;

    private double pairDerivative;

    /**
     * Each row is an {i, j} pair with i < j that is not marked as close.
     */
    private int[][] pairs;

    /**
     * The tables are reallocated on each call, so types absent from the XML stay zero, and an atom
     * type of 100 or more throws ArrayIndexOutOfBoundsException.
     */
    public static void readParameters(XMLParser parser) {
        NodeList nl = parser.readParameters("van-der-waals");
        alpha = new double[100];
        nValue = new double[100];
        aValue = new double[100];
        gValue = new double[100];
        alphaPow = new double[100];
        sqrtRatio = new double[100];
        daType = new char[100];
        for (int i = 0; i < nl.getLength(); i++) {
            int atomType = Integer.parseInt(((Element) nl.item(i)).getAttribute("atomtype"));
            alpha[atomType] = Double.parseDouble(((Element) nl.item(i)).getAttribute("alpha"));
            nValue[atomType] = Double.parseDouble(((Element) nl.item(i)).getAttribute("N"));
            aValue[atomType] = Double.parseDouble(((Element) nl.item(i)).getAttribute("A"));
            gValue[atomType] = Double.parseDouble(((Element) nl.item(i)).getAttribute("G"));
            daType[atomType] = ((Element) nl.item(i)).getAttribute("DA").charAt(0);
            // Derived per-type values are precomputed once: for example, A = 2 and alpha = 16 give
            // alphaPow = 2*16^(1/4) = 4, and with N = 4, sqrtRatio = sqrt(16/4) = 2.
            alphaPow[atomType] = aValue[atomType] * Math.pow(alpha[atomType], 1d / 4d);
            sqrtRatio[atomType] = Math.sqrt(alpha[atomType] / nValue[atomType]);
        }
    }

    public double getE(int atom1, int atom2) {
        // getE and getdE each recompute the whole pair, writing to the shared fields pairEnergy
        // and pairDerivative.
        computePair(atom1, atom2);
        return pairEnergy;
    }

    public double getdE(int atom1, int atom2) {
        computePair(atom1, atom2);
        return pairDerivative;
    }

    private void computePair(int i, int j) {
        // The coordinates are reloaded so that getDist uses the current geometry.
        crd = mol.getIntCoordSystem().getCartesianCoordinates();
        if (mol.getIntCoordSystem().getCloseAtoms()[i].get(j)) {
            // close atoms have no van der Waals interaction
            pairEnergy = 0;
            pairDerivative = 0;
            return;
        }
        // Atom types come from Tools.getAtomType here, while calc reads them from
        // mol.getAtomTypes.
        type1 = Tools.getAtomType(i, mol);
        type2 = Tools.getAtomType(j, mol);
        r = getDist(i, j);
        if (r < cutoff) {
            function.initVanDerWaals(cutoff, alpha[type1], gValue[type1], daType[type1], alpha[type2], gValue[type2], daType[type2], alphaPow[type1], alphaPow[type2], sqrtRatio[type1], sqrtRatio[type2]);
            pairEnergy = function.scaledVanDerWaals(r);
            pairDerivative = function.scaledVanDerWaalsDer(r);
        } else {
            function.initVanDerWaals(r, alpha[type1], gValue[type1], daType[type1], alpha[type2], gValue[type2], daType[type2], alphaPow[type1], alphaPow[type2], sqrtRatio[type1], sqrtRatio[type2]);
            pairEnergy = function.vanDerWaals();
            pairDerivative = function.vanDerWaalsDer();
        }
    }

    @Override
    public void initAtomArray() {
        // For example, with three atoms where 0 and 1 are close, the pairs are {0,2} and {1,2},
        // and the list must be rebuilt if the close-atom sets change.
        BitSet[] nb = mol.getIntCoordSystem().getCloseAtoms();
        int numAtom = mol.getMolecule().getAtomCount();
        Vector v = new Vector();
        for (int i = 0; i < numAtom; i++) for (int j = i + 1; j < numAtom; j++) if (!nb[i].get(j)) v.add(new int[] { i, j });
        pairs = new int[v.size()][2];
        v.toArray(pairs);
    }

    @Override
    protected void calc() {
        int nAtom = mol.getMolecule().getAtomCount();
        crd = mol.getIntCoordSystem().getCartesianCoordinates();
        int[] atomTypes = mol.getAtomTypes();
        energy = 0;
        double de;
        // The gradient is reallocated only when the atom count changes; otherwise it is zeroed in
        // place before accumulation.
        if (gradient == null || gradient.length != 3 * nAtom) {
            gradient = new double[3 * nAtom];
        }
        for (int i = 0; i < gradient.length; i++) gradient[i] = 0;
        for (int h = 0; h < pairs.length; h++) {
            int k = pairs[h][0];
            int l = pairs[h][1];
            type1 = atomTypes[k];
            type2 = atomTypes[l];
            r = getDist(k, l);
            if (r < cutoff) {
                function.initVanDerWaals(cutoff, alpha[type1], gValue[type1], daType[type1], alpha[type2], gValue[type2], daType[type2], alphaPow[type1], alphaPow[type2], sqrtRatio[type1], sqrtRatio[type2]);
                energy += function.scaledVanDerWaals(r);
                de = function.scaledVanDerWaalsDer(r);
            } else {
                function.initVanDerWaals(r, alpha[type1], gValue[type1], daType[type1], alpha[type2], gValue[type2], daType[type2], alphaPow[type1], alphaPow[type2], sqrtRatio[type1], sqrtRatio[type2]);
                energy += function.vanDerWaals();
                de = function.vanDerWaalsDer();
            }
            // The pair derivative de is passed with both atom indices to addDerivative, which
            // accumulates into gradient.
            addDerivative(de, k, l);
        }
    }

    @Override
    public int getType() {
        return MMFF94.VAN_DER_WAALS;
    }

    @Override
    public String toString() {
        StringBuffer b = new StringBuffer();
        int nAtom = mol.getMolecule().getAtomCount();
        double e;
        // Each pair is recomputed through getE, and only pairs with nonzero energy are listed, so
        // close pairs never appear.
        for (int i = 0; i < nAtom; i++) for (int j = i + 1; j < nAtom; j++) {
            e = getE(i, j);
            if (Math.abs(e) > 0.) {
                b.append("vdW: ");
                b.append(i + " " + j + " = E: " + df.format(e));
                b.append("\n");
            }
        }
        return b.toString();
    }
}
