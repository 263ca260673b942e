package beldetia.marvin.modelling.mm.mmff94;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Default stretch-bend parameters, keyed by the periodic table rows of the three atoms, for angles
 * that the stretch-bend table lacks.
 */
public class DefaultStretchBendHashMap extends FFProviderHM {

    /**
     * @return the parameters for the rows of atoms i, j, k; rows found only in reverse order give
     * the two constants swapped; null if neither is found
     */
    @Override
    public FFComponentProvider getParams(int[] atoms, MMFFMolecule mol) {
        int[] rows = new int[3];
        for (int i = 0; i < 3; i++) {
            rows[i] = Tools.getRowInPeriodicTable(mol.getMolecule().getAtom(atoms[i]).getAtno());
        }
        FFComponentProvider sb = getParams(rows[0] + " " + rows[1] + " " + rows[2]);
        if (sb != null) {
            return sb;
        }
        StretchBendParameters reversed = (StretchBendParameters) getParams(rows[2] + " " + rows[1] + " " + rows[0]);
        if (reversed == null) {
            return null;
        }
        StretchBendParameters swapped = new StretchBendParameters();
        swapped.setKbaIJK(reversed.getKbaKJI());
        swapped.setKbaKJI(reversed.getKbaIJK());
        return swapped;
    }

    @Override
    public void xmlImport(XMLParser parser) {
        NodeList data = parser.readParameters("stretch-bend-default");
        for (int ii = 0; ii < data.getLength(); ii++) {
            Element e = (Element) data.item(ii);
            StretchBendParameters sb = new StretchBendParameters();
            sb.setKbaIJK(Double.parseDouble(e.getAttribute("kbaIJK")));
            sb.setKbaKJI(Double.parseDouble(e.getAttribute("kbaKJI")));
            addParams(e.getAttribute("ir") + " " + e.getAttribute("jr") + " " + e.getAttribute("kr"), sb);
        }
    }
}
