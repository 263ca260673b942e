package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.struc.Molecule;

/**
 *         The atom type for Sulfur atoms.
 */
public class SulfurTypizer extends AtomTypizer {

	/**
	 * Returns the atomic number of the element the typizer can be applied for.
	 * 
	 * @return the atomic number of the element the typizer can be applied for
	 */
	@Override
	public int getAtomicNumber() {
		return 16;
	}

	/**
	 * Finds the atom types of sulfur atoms.
	 */
	@Override
	public void find(Molecule molecule, int[] types, double[] formalCharges) {

		init(molecule);
		this.formalCharges = formalCharges;

		for (int i = 0; i < atomNo.length; i++) {
			if (atomNo[i] == S) {
				types[i] = assignType(i);
			}
		}
	}

	/**
	 * Determines the atom type of a sulfur atom. Compares the atom properties
	 * to atom types.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return the atom type of the sulfur atom
	 */
	private int assignType(int index) {

		// Sulfonium-like is tested before sulfoxide because both need three neighbours. A sulfur
		// with S=O and a charged terminal S passes both checks, and it must get 73.
		if (isSulfoniumLike(index)) {
			return 73;

		}

		if (isSulfoxide(index)) {
			// type 17: tricoordinate sulfoxide sulfur
			return 17;

		}

		// Type 18 covers a four-coordinate sulfur with any S=O, or a three-coordinate sulfur with
		// two S=O and one S=C.
		if (!hasDoubleBond(index) && !hasCarbonOxygenDoubleBonds(index)) {
			// if it is neither a four-coordinate sulfur with S=O
			// nor a three-coordinate sulfur with S=C and S=O bonds

			if (isAromaticFiveRing(index)) {
				// type 44: sulfur on aromatic 5 membered ring
				return 44;

			}

			// The thione-anion test runs before the terminal-anion test because the candidate may
			// itself be the charged terminal sulfur. It then gets -0.5 rather than -1.
			if (!isBoundToPhosphorusOnly(index) && !isBoundToSulfurOnly(index)) {
				// if sulfur is not only connected to
				// phosphorus or sulfur

				if (isThioneAnionCandidate(index)) {
					// type 72: thioketone anion delocalized across C-S and S-S
					formalCharges[index] = -0.5;
					return 72;

				} else if (isTerminalAnion(index)) {
					// type 72: terminal sulfur anion
					formalCharges[index] = -1.0;
					return 72;

				} else if (isThiocarbonyl(index)) {
					// type 16: Thiocarbonyl sulfur bonded to C
					return 16;

				} else if (hasOxygenCarbonDoubleBonds(index)) {
					// type 74: sulfur doubly bonded to oxygen and carbon
					return 74;

				} else if (hasDoubleBondToNitrogen(index)) {
					// type 17: sulfur doubly bonded to nitrogen
					return 17;

				} else {
					// type 15: Generic sulfur
					return 15;
				}
			} else {
				// type 72: terminal sulfur bonded only to phosphorus or sulfur
				int[] neighbourAtoms = getNeighbourAtoms(ctab[index][0], O);

				// The charge becomes -0.5 if the P or S neighbour carries a -1 oxygen, or a
				// terminal oxygen while this sulfur is -1. Otherwise formalCharges keeps its
				// incoming value.
				for (int i = 0; i < neighbourAtoms.length; i++) {
					if (mol.getAtom(neighbourAtoms[i]).getCharge() == -1) {
						formalCharges[index] = -0.5;
					}

					if (ctab[neighbourAtoms[i]].length == 1
							&& mol.getAtom(index).getCharge() == -1)
						formalCharges[index] = -0.5;
				}

				return 72;
			}
		} else {
			// type 18: sulfur with double bonds to oxygen
			return 18;
		}
	}

	/**
	 * Checks if the four-coordinate sulfur atom has a double bond to oxygen.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the four-coordinate sulfur atom has a double bond to
	 *         oxygen
	 */
	private boolean hasDoubleBond(int index) {

		// Only four-coordinate sulfur is checked here; three-coordinate S=O is left to isSulfoxide
		// and hasCarbonOxygenDoubleBonds.
		if (ctab[index].length == 4) {
			// bondorder check only if sulfur has 4 substitution

			int[] neighbourAtoms = getNeighbourAtoms(index, O);

			for (int i = 0; i < neighbourAtoms.length; i++) {
				// check all possible neighbour oxygen atoms

				if (getBond(index, neighbourAtoms[i]).getType() == DOUBLE_BOND) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks if the three-coordinate sulfur atom is doubly bonded to two
	 * oxygens and one carbon.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is doubly bonded to two oxygens and one
	 *         carbon
	 */
	private boolean hasCarbonOxygenDoubleBonds(int index) {

		if (ctab[index].length == 3) {

			// Weights are C=1 and O=2 per double bond. With three neighbours, 5 is reached only as
			// 2+2+1, that is, two S=O and one S=C.
			int violationScore = 0;

			for (int i = 0, neighbour; i < ctab[index].length; i++) {
				neighbour = ctab[index][i];

				if (getBond(index, neighbour).getType() == DOUBLE_BOND) {

					if (atomNo[neighbour] == C) {
						violationScore = violationScore + 1;
					}
					if (atomNo[neighbour] == O) {
						violationScore = violationScore + 2;
					}
				}
			}

			if (violationScore == 5) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the sulfur atom is a sulfoxide or not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is a sulfoxide atom
	 */
	private boolean isSulfoxide(int index) {

		if (ctab[index].length == 3) {
			// the sulfoxide has sulfur with 3 connections

			int[] neighbourAtoms = getNeighbourAtoms(index, O);
			int violationScore = 0;

			// Any oxygen neighbour with charge -1 rules out sulfoxide at once, whatever its bond
			// order.
			for (int i = 0; i < neighbourAtoms.length; i++) {

				if (mol.getAtom(neighbourAtoms[i]).getCharge() == -1) {
					return false;
				}

				if (getBond(index, neighbourAtoms[i]).getType() == DOUBLE_BOND) {
					violationScore = violationScore + 1;
				}

			}

			// Exactly one double-bonded oxygen is required, so a sulfur with two S=O is not a
			// sulfoxide.
			if (violationScore == 1) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the sulfur atom has a thiocarbonyl group or not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom has a thiocarbonyl group
	 */
	private boolean isThiocarbonyl(int index) {

		if (ctab[index].length == 1) {
			// thiocarbonyl sulfur has one connection
			if (atomNo[ctab[index][0]] == C) {
				// the connected atom is carbon

				if (getBond(index, ctab[index][0]).getType() == DOUBLE_BOND) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks if the sulfur atom has a double bond to nitrogen or not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom has a double bond to nitrogen
	 */
	private boolean hasDoubleBondToNitrogen(int index) {

		int[] neighbourAtoms = getNeighbourAtoms(index, N);

		for (int i = 0; i < neighbourAtoms.length; i++) {

			if (getBond(index, neighbourAtoms[i]).getType() == DOUBLE_BOND) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the sulfur atom is a member of an aromatic ring 5 structure or
	 * not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is a member of an aromatic ring 5
	 *         structure
	 */
	private boolean isAromaticFiveRing(int index) {

		if (aromAtoms[index]) {
			if (mol.getSmallestRingSizeForIdx()[index] == 5) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the sulfur atom is only connected to one phosphorus atom or
	 * not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is only connected to one phosphorus atom
	 */
	private boolean isBoundToPhosphorusOnly(int index) {

		if (ctab[index].length == 1) {
			if (atomNo[ctab[index][0]] == P) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the sulfur atom is only connected to one sulfur atom or not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is only connected to one sulfur atom
	 */
	private boolean isBoundToSulfurOnly(int index) {

		if (ctab[index].length == 1) {
			if (atomNo[ctab[index][0]] == S) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the sulfur atom is a thioketone anion candidate or not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is a thioketone anion candidate
	 */
	private boolean isThioneAnionCandidate(int index) {

		if (ctab[index].length == 1) {
			// if the thioketone anion is connected to C or S

			if (atomNo[ctab[index][0]] == C || atomNo[ctab[index][0]] == S) {
				// check the neighbour sulfur atoms

				int[] neighbourAtoms = getNeighbourAtoms(ctab[index][0], S);

				// The centre's sulfur neighbours include this atom, so this demands exactly one
				// other sulfur on the centre.
				if (neighbourAtoms.length != 2) {
					return false;
				}

				int violationScore = 0;

				for (int i = 0; i < neighbourAtoms.length; i++) {

					if (isThiocarbonyl(neighbourAtoms[i]))
						violationScore = violationScore + 1;

					if (isTerminalAnion(neighbourAtoms[i]))
						violationScore = violationScore + 2;
				}
				// needs to have a thione and a terminal anion
				if (violationScore == 3) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Checks if the sulfur atom is a terminal anion or not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is a terminal anion
	 */
	private boolean isTerminalAnion(int index) {

		if (ctab[index].length == 1) {
			if (mol.getAtom(index).getCharge() == -1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the sulfur atom is sulfonium like or not.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is sulfonium like
	 */
	private boolean isSulfoniumLike(int index) {

		if (ctab[index].length == 3) {
			// sulfur with 3 connections

			int violationScore = 0;

			for (int i = 0, neighbour; i < ctab[index].length; i++) {

				neighbour = ctab[index][i];

				if (ctab[neighbour].length == 1
						&& (atomNo[neighbour] == O || atomNo[neighbour] == S)) {

					if (mol.getAtom(neighbour).getCharge() == -1)
						violationScore = violationScore + 1;

					if (getBond(index, neighbour).getType() == DOUBLE_BOND) {
						violationScore = violationScore + 2;
					}
				}
			}

			// 3 is reached by one charged and one double-bonded terminal neighbour (1+2), by one
			// neighbour that is both, or by three charged terminal neighbours (1+1+1).
			if (violationScore == 3) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks if the two-coordinate sulfur atom is doubly bonded to one oxygen
	 * and one carbon.
	 * 
	 * @param index
	 *            the index of the sulfur atom
	 * @return true if the sulfur atom is doubly bonded to one oxygen and one
	 *         carbon
	 */
	private boolean hasOxygenCarbonDoubleBonds(int index) {

		if (ctab[index].length == 2) {

			// The weights are reversed from hasCarbonOxygenDoubleBonds: O=1, C=2. With two
			// neighbours, 3 means one S=O and one S=C.
			int violationScore = 0;

			for (int i = 0, neighbour; i < ctab[index].length; i++) {
				neighbour = ctab[index][i];

				if (getBond(index, neighbour).getType() == DOUBLE_BOND) {

					if (atomNo[neighbour] == O) {
						violationScore = violationScore + 1;
					}

					if (atomNo[neighbour] == C) {
						violationScore = violationScore + 2;
					}
				}
			}

			if (violationScore == 3) {
				return true;
			}
		}
		return false;
	}
}
