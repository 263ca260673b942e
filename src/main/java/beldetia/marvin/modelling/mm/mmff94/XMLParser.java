/*
 * Parses the parameter file into a DOM once, in the constructor, and wraps any configuration,
 * parse or read failure in an IllegalStateException with its cause. Callers then pull elements by
 * tag name, and readAtomtypes copies the atomtype elements into three public parallel arrays.
 */
package beldetia.marvin.modelling.mm.mmff94;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads the MMFF94 parameter file.
 */
public class XMLParser {

    /**
     * Filled by {@link #readAtomtypes()}: per atom type pattern its SMILES, MMFF type and formal
     * charge.
     */
    public String[] smiles;
    /**
     * Entry ii of type and fcharge comes from the same atomtype element as smiles[ii].
     */
    public int[] type;
    public double[] fcharge;

    private Document document;

    public XMLParser(InputStream in) {
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException | IOException ex) {
            throw new IllegalStateException("Cannot read the MMFF94 parameters", ex);
        }
    }

    /**
     * @return every element of that name, in file order
     */
    public NodeList readParameters(String tag) {
        return document.getElementsByTagName(tag);
    }

    public void readAtomtypes() {
        NodeList data = readParameters("atomtype");
        // Each call replaces the arrays, sized to the element count. A missing type or fcharge
        // attribute reads as an empty string and fails to parse.
        smiles = new String[data.getLength()];
        type = new int[data.getLength()];
        fcharge = new double[data.getLength()];
        for (int ii = 0; ii < data.getLength(); ii++) {
            Element e = (Element) data.item(ii);
            smiles[ii] = e.getAttribute("smiles");
            type[ii] = Integer.parseInt(e.getAttribute("type"));
            fcharge[ii] = Double.parseDouble(e.getAttribute("fcharge"));
        }
    }
}
