package beldetia.marvin.modelling.mm.mmff94;

import java.util.Arrays;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Out-of-plane bending parameters, keyed "i j k l" with j the central atom type and i, k, l the
 * others ascending.
 */
public class OutOfPlaneHashMap extends FFProviderHM {

    /**
     * @param atoms i j k l of an out-of-plane coordinate, j the central atom
     */
    @Override
    public FFComponentProvider getParams(int[] atoms, MMFFMolecule mol) {
        int[] outer = {Tools.getAtomType(atoms[0], mol), Tools.getAtomType(atoms[2], mol), Tools.getAtomType(atoms[3], mol)};
        Arrays.sort(outer);
        return getParams(outer[0], Tools.getAtomType(atoms[1], mol), outer[1], outer[2]);
    }

    /**
     * The entry for the atom types as given.
     */
    public FFComponentProvider getParams(int i, int j, int k, int l) {
        return getParams(i + " " + j + " " + k + " " + l);
    }

    @Override
    public void xmlImport(XMLParser parser) {
        NodeList data = parser.readParameters("out-of-plane");
        for (int ii = 0; ii < data.getLength(); ii++) {
            Element e = (Element) data.item(ii);
            OutOfPlaneParameters oop = new OutOfPlaneParameters();
            oop.setI(Integer.parseInt(e.getAttribute("i")));
            oop.setJ(Integer.parseInt(e.getAttribute("j")));
            oop.setK(Integer.parseInt(e.getAttribute("k")));
            oop.setL(Integer.parseInt(e.getAttribute("l")));
            oop.setKoop(Double.parseDouble(e.getAttribute("koop")));
            oop.setSource(e.getAttribute("source"));
            addParams(oop.getI() + " " + oop.getJ() + " " + oop.getK() + " " + oop.getL(), oop);
        }
    }
}
