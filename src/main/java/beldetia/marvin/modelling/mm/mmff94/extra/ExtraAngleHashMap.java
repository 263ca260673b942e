/*
 * Reads per-element angle factors Z and C from "angle-extension" entries, keyed by each entry's
 * atom attribute. It builds ExtraAngleParameters for an angle by looking up its three atoms'
 * atomic numbers as Integer.toString keys.
 */
package beldetia.marvin.modelling.mm.mmff94.extra;

import beldetia.marvin.modelling.mm.mmff94.FFProviderHM;
import beldetia.marvin.modelling.mm.mmff94.MMFFMolecule;
import beldetia.marvin.modelling.mm.mmff94.XMLParser;

import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExtraAngleHashMap extends FFProviderHM {

  /**
   * Maps a key string to {Z, C}; a repeated key keeps the last entry read.
   */
  protected HashMap atomParams = new HashMap();

  public void xmlImport(XMLParser parser) {

    NodeList list = parser.readParameters("angle-extension");
    for (int i=0; i<list.getLength(); i++) {

      double[] atomicParam = new double[2];
      // A non-numeric Z or C throws NumberFormatException and ends the import.
      atomicParam[0] = Double.parseDouble(((Element)list.item(i)).getAttribute("Z"));
      atomicParam[1] = Double.parseDouble(((Element)list.item(i)).getAttribute("C"));

      String key = ((Element)list.item(i)).getAttribute("atom");

      atomParams.put(key, atomicParam);
    }
  }

  /**
   * The two end atoms take Z and the centre atom takes C.
   */
  public ExtraAngleParameters getParams(int[] atomIndeces, MMFFMolecule mol) {

    ExtraAngleParameters eap = new ExtraAngleParameters();
    eap.setZi(getZiParam(mol.getMolecule().getAtom(atomIndeces[0]).getAtno()));
    eap.setCj(getCjParam(mol.getMolecule().getAtom(atomIndeces[1]).getAtno()));
    eap.setZk(getZiParam(mol.getMolecule().getAtom(atomIndeces[2]).getAtno()));
    return eap;
  }


  /**
   * An unknown element or a stored 0 gives 1.
   */
  private double getCjParam(int atomNo) {

    String s = Integer.toString(atomNo);
    double[] params = (double[])atomParams.get(s);
    if (params != null && params[1] != 0) {
      return params[1];
    } else {
      return 1;
    }
  }

  /**
   * An unknown element or a stored 0 gives 2.5.
   */
  private double getZiParam(int atomNo) {

    String s = Integer.toString(atomNo);
    double[] params = (double[])atomParams.get(s);
    if (params != null && params[0] != 0) {
      return params[0];
    } else {
      return 2.5;
    }
  }
}
