/*
 * Supplies stretch-bend parameters for an angle from entries loaded out of the "stretch-bend"
 * section of the parameter XML, keyed by stretch-bend type and three atom indices. Two atom-type
 * defaults are applied before the table is consulted, and angles with no entry are passed to a
 * fallback provider.
 */
package beldetia.marvin.modelling.mm.mmff94;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * FFProvider implementation for parameters associated with stretch bending interaction.
 */
public class StretchBendHashMap extends FFProviderHM {
    
    /**
     * Returns stretch-bend parameters for the given atom indeces in the given molecule according to its type.
     */
    public FFComponentProvider getParams(int type, int[] indeces, MMFFMolecule mmffMol) {
        int[] atomTypes = new int[indeces.length];
        for(int i = 0; i < indeces.length; i++) {
            atomTypes[i] = Tools.getAtomType(indeces[i], mmffMol);
        }
        // A central atom of type 0 gets zero force constants, which switches the term off; this
        // check runs first, so it wins even when an outer atom is also type 0.
        if(atomTypes[1] == 0) {
            StretchBendParameters sb = new StretchBendParameters();
            sb.setKbaIJK(0);
            sb.setKbaKJI(0);
            return sb;
        }
        // An outer atom of type 0 on a typed central atom gets 0.25 for both force constants.
        if(atomTypes[0] == 0 || atomTypes[2] == 0) {
            StretchBendParameters sb = new StretchBendParameters();
            sb.setKbaIJK(0.25);
            sb.setKbaKJI(0.25);
            return sb;
        }
        // The key begins with the type and a space, like the keys built in xmlImport; a missing
        // entry goes to fallbackProvider.
        String key = type + " " + getKeyForIndeces(indeces, mmffMol);
        if(getParams(key) != null) {
            return getParams(key);           
        }
        return fallbackProvider.getParams(indeces, mmffMol);
    }

    @Override
    public void xmlImport(XMLParser xmlParser) {
        NodeList list = xmlParser.readParameters("stretch-bend");
        for(int i = 0; i < list.getLength(); i++) {
            StretchBendParameters sb = new StretchBendParameters();
            sb.setSbt(Integer.parseInt(((Element) list.item(i)).getAttribute("SBT")));
            sb.setI(Integer.parseInt(((Element) list.item(i)).getAttribute("i")));
            sb.setJ(Integer.parseInt(((Element) list.item(i)).getAttribute("j")));
            sb.setK(Integer.parseInt(((Element) list.item(i)).getAttribute("k")));
            sb.setKbaIJK(Double.parseDouble(
                    ((Element) list.item(i)).getAttribute("kbaIJK")));
            sb.setKbaKJI(Double.parseDouble(
                    ((Element) list.item(i)).getAttribute("kbaKJI")));
            sb.setSource(((Element) list.item(i)).getAttribute("source"));
            // Each entry is stored under "SBT i j k"; for example SBT 1 with i 2, j 3, k 4 gives
            // the key "1 2 3 4".
            addParams(sb.sbt + " " + sb.getI() + " " + sb.getJ() + " " + sb.getK(), sb);
        }
    }

}
