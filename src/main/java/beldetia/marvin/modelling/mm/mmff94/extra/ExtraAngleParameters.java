/*
 * Builds an angle bending term from per-element factors and reference bond lengths. getComponent
 * takes the reference angle from getTheta, then scales a force constant by ring size and by the
 * two bond lengths read from the molecule's bond stretching components. It returns a linear term
 * when the angle is straight and an ordinary angle term otherwise.
 */
package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.marvin.modelling.linalg.internals.InternalCoordinate;
import beldetia.marvin.modelling.linalg.internals.Internals;
import beldetia.marvin.modelling.mm.mmff94.AngleComponent;
import beldetia.marvin.modelling.mm.mmff94.BondComponent;
import beldetia.marvin.modelling.mm.mmff94.FFComponentProvider;
import beldetia.marvin.modelling.mm.mmff94.LinearAngleComponent;
import beldetia.marvin.modelling.mm.mmff94.MMFF94;
import beldetia.marvin.modelling.mm.mmff94.MMFFComponent;
import beldetia.marvin.modelling.mm.mmff94.MMFFMolecule;
import beldetia.marvin.modelling.mm.mmff94.Tools;
import beldetia.struc.MolAtom;

import java.io.IOException;

public class ExtraAngleParameters implements FFComponentProvider {

  /**
   * Zi and Zk for the end atoms and Cj for the centre all multiply into the force constant.
   */
  private double Zi;
  private double Cj;
  private double Zk;

  private double degToRad = java.lang.Math.PI/180.0;
  /**
   * Reference angle in radians; 0 means not yet computed, so getTheta fills it on first use unless
   * setTheta0 gave a nonzero value.
   */
  private double theta0;

  public ExtraAngleParameters() {
  }

  public void setTheta0(double t0) {
    theta0 = t0;
  }

  public void setZi(double d) {
    Zi = d;
  }

  public void setCj(double d) {
    Cj = d;
  }

  public void setZk(double d) {
    Zk = d;
  }

  public MMFFComponent getComponent(int[] atomIndeces, double[] optVals) throws IOException {
    //not necessary
    return null;
  }

  public MMFFComponent getComponent(InternalCoordinate intCoord, MMFFMolecule mol) {

    MMFFComponent component;
    int[] atomIndeces = intCoord.getAtomIndeces();

    double t0 = getTheta(atomIndeces, mol);

    int ringSize = Tools.getRing(atomIndeces, mol).length;
    double e3, ka;
    // Ring factor: 1.75 by default, 0.0875 in a three-membered ring and 1.4875 in a four-membered
    // one.
    e3=1.75;
    if (ringSize==3) {
      e3 = 0.0875;
    }
    if (ringSize==4) {
      e3 = 1.4875;
    }

    double r01=0,r12=0;

    // 100: bond stretching components
    MMFFComponent[] mmffComponents = mol.getMMFFCompArray(MMFF94.BOND_STRETCHING);
    int[][] compoundIndeces = mol.getMMFFCompIndeces(MMFF94.BOND_STRETCHING);

    // Takes the reference lengths of bonds i-j and j-k in either atom order; a bond with no
    // stretching component leaves its length at 0.
    for (int i = 0; i < mmffComponents.length; ++i) {

      int atom1 = compoundIndeces[i][0];
      int atom2 = compoundIndeces[i][1];
      if (atomIndeces[0]==atom1 && atomIndeces[1]==atom2 ||
          atomIndeces[0]==atom2 && atomIndeces[1]==atom1) {
        r01 = (((BondComponent)mmffComponents[i]).getR0());
      }
      if (atomIndeces[1]==atom1 && atomIndeces[2]==atom2 ||
          atomIndeces[1]==atom2 && atomIndeces[2]==atom1) {
        r12 = (((BondComponent)mmffComponents[i]).getR0());
      }
    }

    double beta = 2.0;
    // d is the squared relative length difference. E.g. r01 = r12 = 1.5, Zi = Zk = 2.5, Cj = 1, t0
    // = 120 degrees (2.094 rad): d = 0, so ka = 1.75*6.25/(3*4.386), about 0.83.
    double d = Math.pow((r01 - r12), 2)/Math.pow((r01 + r12), 2);
    ka = (e3*Zi*Cj*Zk*Math.exp(-beta*d))/
         ((r01+r12)*Math.pow(t0, 2));

    double epsilon = 0.001;
    // An angle within 0.001 rad of 180 degrees counts as linear.
    if (t0 < Math.PI + epsilon && t0 > Math.PI - epsilon) {
      component = new LinearAngleComponent();
      ((LinearAngleComponent)component).setKa(ka);
      // type 2: bending coordinate, replaced by a cosine angle for linear geometry
      if (intCoord.getType() == 2) {
        // A bending coordinate is swapped in the molecule's coordinate system for a cosine-angle
        // one on the same atoms, and the term is bound to the new coordinate; other coordinate
        // types are kept.
        Internals.InternalCosAngle internalCosAngle = new Internals.InternalCosAngle(intCoord.getCartesianCoordinates(), intCoord.getAtomIndeces());
        mol.getIntCoordSystem().replaceInternalCoordinate(intCoord, internalCosAngle);
        ((LinearAngleComponent)component).setInternalCoordinate(internalCosAngle);
      } else {
        ((LinearAngleComponent)component).setInternalCoordinate(intCoord);
      }
    } else {
      component = new AngleComponent();
      ((AngleComponent)component).setTheta0(t0);
      ((AngleComponent)component).setKa(ka);
      ((AngleComponent)component).setInternalCoordinate(intCoord);
    }
    return component;
  }


  /**
   * Returns theta0 as it stands, which is 0 until it is set or computed.
   */
  public double[] getOptimalValues() {
    return new double[]{theta0};
  }


  public double getTheta(int[] atomIndeces, MMFFMolecule mol) {

    double th = 180;

    if (theta0 == 0) {

      MolAtom atc = mol.getMolecule().getAtom(atomIndeces[1]);

      int atomType = Tools.getAtomType(atomIndeces[1], mol);
      int ano = atc.getAtno();

      int crd = MMFF94.getParameters().getAtomTypeProp().getCrd(atomType);
      int lin = MMFF94.getParameters().getAtomTypeProp().getLin(atomType);
      int val = MMFF94.getParameters().getAtomTypeProp().getVal(atomType);
      int m = MMFF94.getParameters().getAtomTypeProp().getMltb(atomType);

      // Later checks override earlier ones: 120 is the base, 109.45 for four-coordinate centres
      // and two-coordinate oxygen, and 95 for two-coordinate atoms past atomic number 10. Linear
      // two-coordinate centres get 180, three-coordinate trivalent ones with mltb 0 get 92, and
      // 107 if that atom is nitrogen.
      th = 120.0;
      if (crd == 4) {
        th = 109.45;
      }
      if (crd == 2 && ano == 8) {
        th = 109.45;
      }
      if (crd == 2 && ano > 10) {
        th = 95.0;
      }
      if (crd == 2 && lin == 1) {
        th = 180.0;
      }
      if (crd == 3 && val == 3 && m==0) {
        th = 92.0;
      }
      if (crd == 3 && val == 3 && m==0 && ano==7) {
        th = 107.0;
      }

      // default for 0
      if (atomType == 0) {
        // Type 0 goes by bond count; a transition-metal centre gets 120 when the three atoms share
        // a ring (170 with ten bonds) and 170 otherwise.
        int bondCount = atc.getBondCount();
        if (bondCount == 2) {
          th = 180;
        } else if (bondCount == 3) {
          th = 120.0;
        } else if (bondCount == 4) {
          th = 109.45;
        } else {
          th = 170;
        }
        if (Tools.isTransitionMetal(atc.getAtno())) {
          if (Tools.isRing(atomIndeces[0], atomIndeces[2], atomIndeces[1], mol.getMolecule())) {
            th = 120.0;
            if (bondCount == 10) {
              th = 170.0;
            }
          } else {
            th = 170.0;
          }
        }
      }
      
      // Small rings override everything above: 60 in three-rings and 90 in four-rings.
      int ringSize = Tools.getRing(atomIndeces, mol).length;
      if (ringSize==3) {
        th = 60.0;
      }
      if (ringSize==4) {
        th = 90.0;
      }
      // E.g. 109.45 degrees becomes about 1.910 rad.
      th = th*degToRad;

      theta0 = th;
    }

    return theta0;
  }

}
