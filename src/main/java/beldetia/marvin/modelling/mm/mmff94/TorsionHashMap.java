/*
 * Finds torsion parameters for a four-atom chain, given as atom indices, and loads them from XML.
 * A torsion whose first or second bond angle is a linear angle component gets no parameters
 * (null). Otherwise keys built from the torsion type and the atom types are tried in turn, with
 * the end types replaced by 0 as wildcards, before falling back to fallbackProvider.
 */
package beldetia.marvin.modelling.mm.mmff94;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TorsionHashMap extends FFProviderHM {

    public FFComponentProvider getParams(int type, int[] atoms, MMFFMolecule m) {
        MMFFComponent[] comp = m.getMMFFCompArray(MMFF94.ANGLE_BENDING);
        int n = comp.length;
        int[][] compInds = m.getMMFFCompIndeces(MMFF94.ANGLE_BENDING);
        // With i = 0 the angle over atoms 0-1-2 is checked, and with i = 1 the angle over atoms
        // 1-2-3, in either end order.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < n; j++) {
                int[] angle = compInds[j];
                if (atoms[i + 1] == angle[1] && (atoms[i] == angle[0] && atoms[i + 2] == angle[2] || atoms[i] == angle[2] && atoms[i + 2] == angle[0])) {
                    if (comp[j] instanceof LinearAngleComponent) {
                        return null;
                    }
                }
            }
        }
        int[] atomTypes = new int[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            atomTypes[i] = Tools.getAtomType(atoms[i], m);
        }
        String key, key_i, key_j, key_ij;
        key = type + " " + getKeyForTypes(atomTypes);
        FFComponentProvider retval;
        retval = getParams(key);
        if (retval != null) return retval;
        // For example, types {5,1,1,6} are tried as {5,1,1,6}, then {0,1,1,6}, then {5,1,1,0},
        // then {0,1,1,0}.
        int t = atomTypes[0];
        atomTypes[0] = 0;
        key_i = type + " " + getKeyForTypes(atomTypes);
        retval = getParams(key_i);
        if (retval != null) return retval;
        // The first type is restored so that this step wildcards only the last atom.
        atomTypes[0] = t;
        atomTypes[3] = 0;
        key_j = type + " " + getKeyForTypes(atomTypes);
        retval = getParams(key_j);
        if (retval != null) return retval;
        atomTypes[0] = 0;
        key_ij = type + " " + getKeyForTypes(atomTypes);
        retval = getParams(key_ij);
        if (retval != null) return retval;
        // Reached only when all four keyed lookups return null.
        return fallbackProvider.getParams(atoms, m);
    }

    @Override
    public void xmlImport(XMLParser parser) {
        // Each torsion element is stored under the key "TT i j k l", and a malformed number makes
        // parseInt or parseDouble throw NumberFormatException.
        NodeList nl = parser.readParameters("torsion");
        int length = nl.getLength();
        for (int i = 0; i < length; i++) {
            TorsionParameters par = new TorsionParameters();
            par.setTt(Integer.parseInt(((Element) nl.item(i)).getAttribute("TT")));
            par.setI(Integer.parseInt(((Element) nl.item(i)).getAttribute("i")));
            par.setJ(Integer.parseInt(((Element) nl.item(i)).getAttribute("j")));
            par.setK(Integer.parseInt(((Element) nl.item(i)).getAttribute("k")));
            par.setL(Integer.parseInt(((Element) nl.item(i)).getAttribute("l")));
            par.setV1(Double.parseDouble(((Element) nl.item(i)).getAttribute("V1")));
            par.setV2(Double.parseDouble(((Element) nl.item(i)).getAttribute("V2")));
            par.setV3(Double.parseDouble(((Element) nl.item(i)).getAttribute("V3")));
            par.setSource(((Element) nl.item(i)).getAttribute("source"));
            addParams(par.tt + " " + par.getI() + " " + par.getJ() + " " + par.getK() + " " + par.getL(), par);
        }
    }
}
