package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.struc.Molecule;

/**
 *         The atom type for phosphorus atoms.
 */
public class PhosphorusTypizer extends AtomTypizer {

	/**
	 * Returns the atomic number of the element the typizer can be applied for.
	 * 
	 * @return the atomic number of the element the typizer can be applied for
	 */
	@Override
	public int getAtomicNumber() {
		return 15;
	}

	/**
	 * Finds the atom types of phosphorus atoms.
	 */
	@Override
	public void find(Molecule molecule, int[] types, double[] formalCharges) {

		init(molecule);
		this.formalCharges = formalCharges;

		// Only phosphorus entries of types are written; every other entry keeps its incoming
		// value.
		for (int i = 0; i < atomNo.length; i++) {
			if (atomNo[i] == P) {
				types[i] = isAromaticBond(i);
			}
		}
	}

	/**
	 * Determines the atom type of a phosphorus atom from its number of
	 * connections.
	 * 
	 * @param i
	 *            the atom index
	 * @return the atom type, or 0 if the number of connections is not 2, 3 or 4
	 */
	private int isAromaticBond(int i) {
		// The type depends only on the neighbour count: 2 gives 75, 3 gives 26, 4 gives 25, and
		// any other count gives 0.
		if (ctab[i].length == 2) {
			return 75;

		} else if (ctab[i].length == 3) {
			return 26;

		} else if (ctab[i].length == 4) {
			return 25;

		} else {
			return 0;
		}
	}
}
