/*
 * Base for per-element typing passes that write MMFF-style extra type numbers for a molecule's
 * atoms. A subclass's find must call init first, which caches atomic numbers, the neighbour and
 * bond-index tables and the SSSR rings. init then flags aromatic ring atoms from their drawn bond
 * orders and calls mol.calcHybridization(). Every helper below reads these cached arrays.
 */
package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.common.util.IntVector;
import beldetia.core.util.BondTable;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

public abstract class AtomTypizer {

  protected Molecule mol;

  protected static final int SINGLE_BOND = 1;
  protected static final int DOUBLE_BOND = 2;
  protected static final int TRIPLE_BOND = 3;
  
  protected static final int H = 1;
  protected static final int C = 6;
  protected static final int N = 7;
  protected static final int O = 8;
  protected static final int P = 15;
  protected static final int S = 16;
  protected static final int HALOGEN = -17;
  protected static final int METAL = -8;

  protected double[] formalCharges;

  /**
   * Per-atom arrays filled by init: atomic numbers, neighbour indices (a row's length is that
   * atom's neighbour count) and bond index by atom pair.
   */
  protected int[] atomNo = null;
  protected int[][] ctab = null;
  protected int[][] btab = null;
  protected BondTable btab_ = null;

  protected int[][] sssr = null;
  protected boolean[] aromAtoms = null;

  public abstract int getAtomicNumber();

  public abstract void find(Molecule mol, int[] extraTypes, double[] charges);

	/**
	 * clone copies only the outer arrays, so the rows of ctab and btab are still the molecule's
	 * own.
	 */
	protected void init(Molecule mol) {
		this.mol = mol;
		atomNo = new int[mol.getAtomCount()];
		for (int i = 0; i < atomNo.length; i++) {
			atomNo[i] = mol.getAtom(i).getAtno();
		}
		ctab = (int[][]) mol.getCtab().clone();
		btab = (int[][]) mol.getBtab().clone();
		btab_ = mol.getBondTable();
		sssr = mol.getSSSR();
		// Needs sssr and btab_ from the lines above, so it must follow them.
		assignAromaticAtoms();
		mol.calcHybridization();

	}

	/**
	 * True when every ring bond, including the closing bond from the last atom back to the first,
	 * has type 4; atoms must be given in ring order.
	 */
	protected boolean isAromatic(int atno[]) {
		
		MolBond bond[] = new MolBond[atno.length];
		bond[0] = mol.getBond((btab[atno[0]][atno[atno.length - 1]]));
		for (int i = 1; i < bond.length; i++) {
			bond[i] = mol.getBond(btab[atno[i - 1]][atno[i]]);
		}
		for (int i = 0; i < bond.length; i++) {
			if (bond[i].getType() != 4) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when each atom is flagged in aromAtoms and has at most three neighbours.
	 */
	protected boolean isAromatic_(int atno[]) {
		for (int i = 0; i < atno.length; i++) {
			if (!aromAtoms[atno[i]])
				return false;
			if (ctab[atno[i]].length > 3)
				return false;
		}
		return true;
	}


	protected MolBond getBond(int i1, int i2) {
		return mol.getBond(btab[i1][i2]);
	}

  private void assignAromaticAtoms() {

    aromAtoms = new boolean[atomNo.length];

    for (int i=0;i<sssr.length;i++) {
      if (isAromaticRing(sssr[i])) {
        for (int l=0;l<sssr[i].length;l++) {
          aromAtoms[sssr[i][l]] = true;
        }
      }
    }
  }

  /**
   * Entry l of bondTypes is the bond from ring[l] to the next atom, wrapping to ring[0], so bond
   * positions line up with atom positions.
   */
  boolean isAromaticRing(int[] ring) {

    IntVector bondTypes = new IntVector();
    for (int l=0;l<ring.length;l++) {
      int a = ring[l];
      int b = 0;
      if (l+1==ring.length) {
        b = ring[0];
      } else {
        b = ring[l+1];
      }
      bondTypes.add(mol.getBond(btab_.getBondIndex(a,b)).getType());
    }

    if (ring.length==6) {
      if (bondTypes.count(SINGLE_BOND)==3 && bondTypes.count(DOUBLE_BOND)==3) {
        if (bondTypes.get(0)==bondTypes.get(2) && bondTypes.get(0)==bondTypes.get(4)) {
          return true;
        }
      } else if (bondTypes.count(SINGLE_BOND)==4 && bondTypes.count(DOUBLE_BOND)==2) {
        // With only two doubles, the ring still counts if the bond that would complete alternation
        // is double in a fused aromatic ring.
        int a = bondTypes.indexOf(DOUBLE_BOND);
        int b = bondTypes.indexOf(DOUBLE_BOND, a+1);
        // Doubles at a and a+2 leave bond a+4 mod 6 missing, e.g. a=3 gives bond 1.
        if ((b-a)==2) {
          int c = 0;
          if (a<2) {
            c = a+4;
          } else {
            c = a-2;
          }
          int d = c;
          int e = c+1;
          if (c==5) {
            e = 0;
          }
          if (isAromaticBond(btab_.getBondIndex(ring[d],ring[e]))) {
            return true;
          }
        }
        // Doubles at a and a+4 leave bond a+2 missing; a gap of 3 gives false.
        if ((b-a)==4) {
          int c = a+2;
          if (isAromaticBond(btab_.getBondIndex(ring[c],ring[c+1]))) {
            return true;
          }
        }
      }
    }

    // Two non-adjacent doubles leave one atom touching neither, and that atom must be a donor
    // heteroatom, as in furan or pyrrole.
    if (ring.length==5) {
      int a = -1;
      if (bondTypes.count(SINGLE_BOND)==3 && bondTypes.count(DOUBLE_BOND)==2) {
        int b = bondTypes.indexOf(DOUBLE_BOND);
        int c = bondTypes.indexOf(DOUBLE_BOND, b+1);
        int d = c-b;
        // A gap of 1 or 4 means the two doubles share an atom.
        if (d<=1 || d==4) {
          return false;
        }
        // The position sum names the free atom: doubles 0 and 2 sum to 2 and leave ring[4], while
        // doubles 1 and 4 sum to 5 and leave ring[3].
        a = b+c;
      } else if (bondTypes.count(SINGLE_BOND)==4 && bondTypes.count(DOUBLE_BOND)==1) {
        // With one double at b, bond b+2 or b+3 mod 5 may stand in for the second double if it is
        // aromatic in a fused ring.
        int b = bondTypes.indexOf(DOUBLE_BOND);
        int c[] = new int[2];
        for (int i=0;i<c.length;i++) {
          c[i] = b+i+2;
          if (c[i]>4) {
            c[i]-=5;
          }
          int e = c[i];
          int f = c[i]+1;
          if (c[i]==4) {
            f = 0;
          }
          if (isAromaticBond(btab_.getBondIndex(ring[e], ring[f]))) {
            a = b+c[i];
          }
        }
        if (a==-1) {
          return false;
        }
      } else {
        return false;
      }
	    int heteroAtom=-1;
      switch (a) {
        case 2: heteroAtom = 4; break;
        case 3: heteroAtom = 2; break;
        case 4: heteroAtom = 0; break;
        case 5: heteroAtom = 3; break;
        case 6: heteroAtom = 1; break;
      }
      int atNo = atomNo[ring[heteroAtom]];
      // Donors are oxygen, two-connected sulfur, neutral three-connected nitrogen, or
      // two-connected nitrogen with charge -1.
      if (atNo==O ||
          (atNo==S && ctab[ring[heteroAtom]].length==2) ||
          (atNo==N && ctab[ring[heteroAtom]].length==3 && mol.getAtom(ring[heteroAtom]).getCharge()==0) ||
          (atNo==N && ctab[ring[heteroAtom]].length==2 && mol.getAtom(ring[heteroAtom]).getCharge()==-1)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns true once any SSSR ring holding bond bt has six bonds (three single, three double), or
   * five bonds whose two doubles pass the same gap test as above.
   */
  private boolean isAromaticBond(int bt) {
    int[][] sssrBonds = mol.getSSSRBonds();
    for (int l=0;l<sssrBonds.length;l++) {
      for (int i=0;i<sssrBonds[l].length;i++) {
        if (sssrBonds[l][i]==bt) {
          IntVector bondTypes = new IntVector(sssrBonds[l]);
          for (int j=0;j<bondTypes.size();j++) {
            bondTypes.set(j, mol.getBond(bondTypes.get(j)).getType());
          }
          if (bondTypes.size()==6 && bondTypes.count(SINGLE_BOND)==3 &&
              bondTypes.count(DOUBLE_BOND)==3) {
            if (bondTypes.get(0)==bondTypes.get(2) && bondTypes.get(0)==bondTypes.get(4)) {
              return true;
            } else {
              return true;
            }
          } else if (bondTypes.size()==5 && bondTypes.count(SINGLE_BOND)==3 && 
                     bondTypes.count(DOUBLE_BOND)==2) {
            int a = bondTypes.indexOf(DOUBLE_BOND);
            int b = bondTypes.indexOf(DOUBLE_BOND, a+1);
            int c = b-a;
            if (c>1 && c!=4) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * Indices of neighbours of atnoIdx with atomic number atNo, in ctab order; empty if there are
   * none.
   */
  protected int[] getNeighbourAtoms(int atnoIdx, int atNo) {
    int[] neighbours = ctab[atnoIdx];
    IntVector v = new IntVector();
    for (int i=0;i<neighbours.length;i++) {
      if (atomNo[neighbours[i]]==atNo) {
       v.add(neighbours[i]);
      }
    }
    return v.toArray();
  }

}
