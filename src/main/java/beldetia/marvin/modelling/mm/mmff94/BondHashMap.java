package beldetia.marvin.modelling.mm.mmff94;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A class for accessing the {@link BondParameters} of MMFF94 force field.
 * This class extends {@link FFProviderHM}.
 * 
 * @see BondComponent
 */

public class BondHashMap extends FFProviderHM{



    /**
     * Obtain suitable bond stretching interaction parameters for a pair 
     * of i, j atoms.
     * The parameters contain r0, kb of the bond deformating energy term.
     * @param atom1 - The i-th stretched atom
     * @param atom2 - The j-th stretched atom
     * @return the bond stretching parameters for the interaction
     */
    @Deprecated 
    public FFComponentProvider getParams(int atom1, int atom2) {
        
        // Tries i j and then j i, because a bond is symmetric and xmlImport stores each entry in
        // its file order only.
        if(getParams(atom1+" "+atom2)!=null){
            return getParams(atom1+" "+atom2);
        }
        else{
            if(getParams(atom2+" "+atom1)!=null){
                return getParams(atom2+" "+atom1);
            }
            
        }
        return null;
    }

    @Override
    public void xmlImport(XMLParser parser) {
            NodeList data = parser.readParameters("bond");
            for (int ii = 0; ii < data.getLength(); ii++) {
                BondParameters bond = new BondParameters();
                bond.setBt(
                        Integer.parseInt(
                        ((Element) data.item(ii)).getAttribute("BT")));
                bond.setI(
                        Integer.parseInt(
                        ((Element) data.item(ii)).getAttribute("i")));
                bond.setJ(
                        Integer.parseInt(
                        ((Element) data.item(ii)).getAttribute("j")));
                bond.setKb(
                        Double.parseDouble(
                        ((Element) data.item(ii)).getAttribute("kb")));
                // r0 is read as given, in Angstrom, with no conversion (unlike theta0 for angles).
                bond.setR0(
                        Double.parseDouble(
                        ((Element) data.item(ii)).getAttribute("r0")));
                bond.setSource(
                        ((Element) data.item(ii)).getAttribute("source"));
                bond.setSmiles(
                        ((Element) data.item(ii)).getAttribute("smiles"));
                // The key omits BT, so entries sharing i and j are told apart only by BT and
                // SMILES.
                addParams(bond.getI()+" "+bond.getJ(), bond);
            }
    }

    public double getOptimalValues(int[] sites, MMFFMolecule mol) {
        // Always throws; this method provides no per-site optimal values.
        throw new UnsupportedOperationException();
    }

}
