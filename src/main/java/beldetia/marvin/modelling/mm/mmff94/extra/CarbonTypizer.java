/*
 * Writes an extra type number for each carbon, chosen first by neighbour count and then by ring
 * and bonding tests, and leaves other atoms' slots untouched. Three-connected carbons run an
 * ordered chain of tests in which the first match wins. Aromatic carbons in five-membered rings
 * are split further by where the ring heteroatoms sit relative to the carbon.
 */
package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.common.util.IntVector;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public class CarbonTypizer extends AtomTypizer {

	public int getAtomicNumber() {
		return 6;
	}

	public void find(Molecule mol, int[] extraTypes, double[] charges) {

		init(mol);
		formalCharges = charges;
		
		for (int i=0;i<atomNo.length;i++) {
			if (atomNo[i]==C) {
				extraTypes[i] = getCarbonType(i);
			}
		}
	}
	
	
	/**
	 * Counts every atom listed in ctab; a carbon with no neighbours or more than four gets 0.
	 */
	private int getCarbonType(int atomIdx) {
		
		switch (ctab[atomIdx].length) {
		case 1	: return getTerminalCarbonType(atomIdx);
		case 2	: return getDivalentCarbonType(atomIdx);
		case 3	: return getTrivalentCarbonType(atomIdx);
		case 4	: return getTetravalentCarbonType(atomIdx);
		default : return 0;
		}
	}
	

	private int getTerminalCarbonType(int atomIdx) {
    
    // -C
		//   MMFF: CR 60
    return 60;
  }


	private int getDivalentCarbonType(int atomIdx) {

    // =C= or #C-
    // MMFF: CSP 4
    return 4;
  }


  /**
   * A smallest ring of four atoms gives 20, of three atoms 22, and anything else 1.
   */
  private int getTetravalentCarbonType(int atomIdx) {

		// C
    // MMFF: CR4R 20
    if (mol.getSmallestRingSizeForIdx()[atomIdx]==4) {
      return 20;
    }
    // MMFF: CR3R 22
    if (mol.getSmallestRingSizeForIdx()[atomIdx]==3) {
      return 22;
    }
    // MMFF: C 1
    return 1;
  }


  /**
   * Order matters: a guanidinium-like carbon also has a C=N double bond, and it gets 57 only
   * because isAmidinium runs before the hetero double-bond test that would give 3.
   */
  private int getTrivalentCarbonType(int atomIdx) {
		
    // >C=
    if (aromAtoms[atomIdx]) {
      return getAromaticCarbonType(atomIdx);
    } else if (isCarboxylate(atomIdx) || isSulfurAnion(atomIdx)) {

      // -COO- or -COS-
      // MMFF: C=C = C=O 41
      return 41;
    } else if (isAmidinium(atomIdx)) {

      // guanine, arginine
      // MMFF: C=N+ 57
      return 57;
    } else if (hasDoubleBondToOxygen(atomIdx) || hasDoubleBondToNitrogen(atomIdx)
               || hasDoubleBondToSulfur(atomIdx) || hasDoubleBondToPhosphorus(atomIdx)) {
      // C=O, C=N, C=S, C=P
      // MMFF: C=O 3
      return 3;
    }

    // MMFF: CR4E 30
    if (mol.getSmallestRingSizeForIdx()[atomIdx]==4) {
      // A plain trivalent carbon in a four-membered ring.
      return 30;
    }

    // >C
    // MMFF: C=C 2
    return 2;
  }
	

  /**
   * Carbons whose smallest ring is not five-membered get 37. Otherwise each SSSR ring of the atom
   * is tried in turn, and the first five-ring whose atoms are all aromatic and at most
   * three-connected decides the type.
   */
  private int getAromaticCarbonType(int atomIdx) {

    if (mol.getSmallestRingSizeForIdx()[atomIdx]==5) {

      // MMFF: ??? 80
      int[] sssrIdx = mol.getSSSRIdxesForAtoms()[atomIdx];

      for (int i=0;i<sssrIdx.length;i++) {
        int[] ring = sssr[sssrIdx[i]];
        if (ring.length==5 && isAromatic_(ring)) {
					if (isIminium(atomIdx)) {
						return 80;
					}
          IntVector neighbours = new IntVector(ctab[atomIdx]);
          IntVector v1 = new IntVector(2); // neighbours in ring
          IntVector v2 = new IntVector(2); // neighbours not in ring
          // Sorts the other ring atoms into direct neighbours and the two atoms across the ring; a
          // ring nitrogen with charge -1 returns 78 at once.
          for (int i2=0;i2<ring.length;i2++) {
            if (ring[i2]!=atomIdx) {
              if (neighbours.contains(ring[i2])) {
                v1.add(ring[i2]);
              } else {
                v2.add(ring[i2]);
              }
            }
          	if (atomNo[ring[i2]]==N && mol.getAtom(ring[i2]).getCharge()==-1) {
          		return 78;
          	}
          }
          int[] atno1 = v1.toArray(); // neighbours in ring
          int[] atno2 = v2.toArray(); // neighbours not in ring

					// An across-ring atom that is iminium-like with two of its nitrogens in this
					// ring also gives 78.
					for (int i2=0;i2<atno2.length;i2++) {
						if (isIminium(atno2[i2])) {
							int[] N_neighbours = getNeighbourAtoms(atno2[i2], N);
							IntVector _v = new IntVector(ring);
							int in_ring = 0;
							for (int i3=0;i3<N_neighbours.length;i3++) {
								if (_v.contains(N_neighbours[i3])) {
									in_ring++;
								}
							}
							if (in_ring ==2) {
								return 78;
							}
						}
					}

          // a:c1:c(-...)...:a
          // N or O or S with 2 connections
          for (int i2=0;i2<atno1.length;i2++) {
          	// A neighbouring neutral three-connected nitrogen without a double-bonded terminal
          	// oxygen, or any neighbouring oxygen or sulfur, gives 63.
          	if ((atomNo[atno1[i2]]==N && ctab[atno1[i2]].length==3 && mol.getAtom(atno1[i2]).getCharge()==0 && !hasCarbonylOxygen(atno1[i2])) ||
          		  atomNo[atno1[i2]]==O || atomNo[atno1[i2]]==S) {
          		return 63;
          	}
          } 
          // a:c1:n:...:c(:...)(-...):...1
          // [N+1]([O-1])
          // N or O, S with a double bond
          for (int i2=0;i2<atno2.length;i2++) {
          	// The same heteroatom one step further away gives 64; neighbours are tested first, so
          	// heteroatoms at both distances give 63.
          	if ((atomNo[atno2[i2]]==N && ctab[atno2[i2]].length==3 && mol.getAtom(atno2[i2]).getCharge() == 0 && !hasCarbonylOxygen(atno2[i2])) ||
          			atomNo[atno2[i2]]==O || atomNo[atno2[i2]]==S) {
          		return 64;
          	}
          }
        }
      }
      // When no ring decided, a carbon in one SSSR ring gets 78 and a fused one falls through to
      // 37.
      if (sssrIdx.length==1) {
      	return 78;
      }
    }
    
    // MMFF: CB 37
    return 37;
  }
  

  /**
   * True if a terminal oxygen is double-bonded to atomIdx.
   */
  private boolean hasCarbonylOxygen(int atomIdx) {
    // X-C(:...)(:N):x
    int[] oxygens = getNeighbourAtoms(atomIdx, O);
    for (int i=0;i<oxygens.length;i++) {
      if (ctab[oxygens[i]].length==1 && getBond(atomIdx, oxygens[i]).getType()==DOUBLE_BOND) {
        return true;
      }
    }
    return false;
  }
  

  /**
   * Needs two or more nitrogen neighbours with exactly one N+ double bond, and any neutral
   * nitrogen on a non-single bond rejects. E.g. C(=[N+])N passes, while two N+ double bonds count
   * 2 and fail.
   */
  private boolean isIminium(int atomIdx) {
    // -3H: [C+1](...)=n
    // +2H: n:c(-[N+1])(:n):x
		int[] nitrogens = getNeighbourAtoms(atomIdx, N);
		if (nitrogens.length<2) {
		  return false;
		}
		int chargedNitrogens = 0;
		for (int i=0;i<nitrogens.length;i++) {
		  MolBond mb = getBond(atomIdx, nitrogens[i]);
      if (mol.getAtom(nitrogens[i]).getCharge()==1 && mb.getType()==DOUBLE_BOND) {
			  chargedNitrogens++;
			}
			if (mol.getAtom(nitrogens[i]).getCharge()==0 && mb.getType()!=SINGLE_BOND) {
			  return false;
			}
		}
		if (chargedNitrogens==1) {
		  return true;
		} else {
		  return false;
		}
  }

  /**
   * With exactly two oxygen neighbours, each must be either terminal and double-bonded or
   * two-connected and single-bonded; any other oxygen count returns true.
   */
  private boolean isCarboxylOxygenPair(int atomIdx) {
    
    int[] oxygens = getNeighbourAtoms(atomIdx, O);
    if (oxygens.length==2) {
      for (int i=0;i<oxygens.length;i++) {
        MolBond mb = getBond(atomIdx, oxygens[i]);
        if ((ctab[oxygens[i]].length!=1 || mb.getType()!=DOUBLE_BOND) &&
            (ctab[oxygens[i]].length!=2 || mb.getType()!=SINGLE_BOND)) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * True for any double-bonded oxygen neighbour; the next three methods do the same for nitrogen,
   * sulfur and phosphorus.
   */
  private boolean hasDoubleBondToOxygen(int atomIdx) {

    int[] oxygens = getNeighbourAtoms(atomIdx, O);
    for (int i=0;i<oxygens.length;i++) {
      if (getBond(atomIdx, oxygens[i]).getType()==DOUBLE_BOND) {
        return true;
      }
    }
    return false;
  }

  private boolean hasDoubleBondToNitrogen(int atomIdx) {

    int[] nitrogens = getNeighbourAtoms(atomIdx, N);
    for (int i=0;i<nitrogens.length;i++) {
      if (getBond(atomIdx, nitrogens[i]).getType()==DOUBLE_BOND) {
        return true;
      }
    }
    return false;
  }

  private boolean hasDoubleBondToSulfur(int atomIdx) {

    int[] sulfurs = getNeighbourAtoms(atomIdx, S);
    for (int i=0;i<sulfurs.length;i++) {
      if (getBond(atomIdx, sulfurs[i]).getType()==DOUBLE_BOND) {
        return true;
      }
    }
    return false;
  }

  private boolean hasDoubleBondToPhosphorus(int atomIdx) {

    int[] phosphorus = getNeighbourAtoms(atomIdx, P);
    for (int i=0;i<phosphorus.length;i++) {
      if (getBond(atomIdx, phosphorus[i]).getType()==DOUBLE_BOND) {
        return true;
      }
    }
    return false;
  }

  /**
   * Needs exactly two terminal oxygen neighbours whose charges sum to -1: an O- with a neutral O
   * passes, while two O- (sum -2) fail.
   */
  private boolean isCarboxylate(int atomIdx) {
    // -COO-
    int[] oxygens = getNeighbourAtoms(atomIdx, O);
    if (oxygens.length==2) {
      int charge = 0;
      for (int i=0;i<oxygens.length;i++) {
        if (ctab[oxygens[i]].length!=1) {
          return false;
        }
        charge += mol.getAtom(oxygens[i]).getCharge();
      }
      if (charge==-1) {
        return true;
      }
    }
    return false;
  }


  /**
   * Same test as isCarboxylate, applied to two terminal sulfur neighbours.
   */
  private boolean isSulfurAnion(int atomIdx) {
    // -COS-
    int[] sulfurs = getNeighbourAtoms(atomIdx, S);
    if (sulfurs.length==2) {
      int charge = 0;
      for (int i=0;i<sulfurs.length;i++) {
        if (ctab[sulfurs[i]].length!=1) {
          return false;
        }
        charge += mol.getAtom(sulfurs[i]).getCharge();
      }
      if (charge==-1) {
        return true;
      }
    }
    return false;
  }


  /**
   * Needs two or three nitrogen neighbours with charges summing to +1 and exactly one double bond;
   * a double-bonded nitrogen that is not three-connected rejects at once. E.g. nitrogens charged
   * +1, 0 and 0, with only the N+ double-bonded, pass.
   */
  private boolean isAmidinium(int atomIdx) {
    // -C(=N+) or -C+(=N)-
    // N3(4)
    int[] nitrogens = getNeighbourAtoms(atomIdx, N);
    if (nitrogens.length==2 || nitrogens.length==3) {
      int charge = 0;
      int doubledNum = 0;
      for (int i=0;i<nitrogens.length;i++) {
        charge += mol.getAtom(nitrogens[i]).getCharge();
        if (getBond(atomIdx, nitrogens[i]).getType()==DOUBLE_BOND) {
          if (ctab[nitrogens[i]].length==3) {
            doubledNum++;
          } else {
            return false;
          }
        }
      }
      if (charge==1 && doubledNum==1) {
        return true;
      }
    }
    return false;
  }

}
