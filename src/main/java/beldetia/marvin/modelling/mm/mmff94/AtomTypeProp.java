/*
 * Keeps five properties of each MMFF atom type in parallel arrays indexed directly by the type
 * number. The constructor fills them once from the parser's atom-property elements, and afterwards
 * they are only read through the getters.
 */
package beldetia.marvin.modelling.mm.mmff94;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Properties of the MMFF atom types: symbol, number of neighbours (crd), valence, multiple bond
 * kind (mltb) and whether its bond angles are linear (lin).
 */
public class AtomTypeProp {

    /**
     * Slots run from 0 to 99, so a type number of 100 or more in the file throws
     * ArrayIndexOutOfBoundsException. A type with no element reads back as a null label and zeros.
     */
    private String[] label = new String[100];
    private int[] crd = new int[100];
    private int[] val = new int[100];
    private int[] mltb = new int[100];
    private int[] lin = new int[100];

    public AtomTypeProp(XMLParser parser) {
        NodeList data = parser.readParameters("atom-property");
        for (int ii = 0; ii < data.getLength(); ii++) {
            Element e = (Element) data.item(ii);
            int type = Integer.parseInt(e.getAttribute("type"));
            label[type] = e.getAttribute("label");
            crd[type] = Integer.parseInt(e.getAttribute("crd"));
            val[type] = Integer.parseInt(e.getAttribute("val"));
            mltb[type] = Integer.parseInt(e.getAttribute("mltb"));
            lin[type] = Integer.parseInt(e.getAttribute("lin"));
        }
    }

    public String getLabel(int type) {
        return label[type];
    }

    public int getCrd(int type) {
        return crd[type];
    }

    public int getVal(int type) {
        return val[type];
    }

    public int getMltb(int type) {
        return mltb[type];
    }

    public int getLin(int type) {
        return lin[type];
    }
}
