package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.ExtraAngleParameters;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A class for accessing {@link AngleParameters} and {@link ExtraAngleParameters}.
 * This class extends {@link FFProviderHM}
 * to facilitate calculation of angle bending {@link AngleComponent} and 
 * constructs objects of {@link ExtraAngleParameters} at request if no matching data was found in the parameters file.
 * 
 * @see AngleComponent
 */

public class AngleHashMap extends FFProviderHM {

    /**
     * Obtain suitable angle bending interaction parameters for a sequence 
     * of i, j, k atoms (often best-called {@link #getParams(int, int[], MMFFMolecule)}).
     * The parameters contain theta_0 and k_a of the angle bending energy term.
     * <br><br>
     * It is recommended to use method {@link #getParams(int, int[], MMFFMolecule)} 
     * since in this case if 
     * the global parameter file does not contain matching parameter set, 
     * a new one estimated with empirical rules is returned.
     * @param at - interaction type
     * @param atom1 - The i-th atom - first atom of the angle
     * @param atom2 - The j-th atom - middle atom of the angle 
     * @param atom3 - The k-th atom - third atom of the angle
     * @return the angle bending parameters for the interaction
     */
    @Deprecated 
    public FFComponentProvider getParams(int at, int atom1, int atom2, int atom3) {
        // Tries i j k and then k j i. An angle reads the same from either end, and xmlImport
        // stores each entry in its file order only.
        if(getParams(at+" "+atom1+" "+atom2+" "+atom3)!=null){
            return getParams(at+" "+atom1+" "+atom2+" "+atom3);
        }
        else{
            if(getParams(at+" "+atom3+" "+atom2+" "+atom1)!=null){
                return getParams(at+" "+atom3+" "+atom2+" "+atom1);
            }

        }
        return null;
    }
    
    /**
     * Obtain suitable angle bending interaction parameters for a sequence 
     * of i, j, k atoms.
     * The parameters contain theta_0 and k_a of the angle bending energy term.
     * @param at - interaction type
     * @param atoms - The i-th, j-th and k-th atoms (the j-th atom is the angle center)
     * @return the angle bending parameters for the interaction
     */
    public FFComponentProvider getParams(int at, int[] atoms, MMFFMolecule mol) {
        // An exact key match is tried first. The key is the interaction type followed by the
        // atom-type part built from the atoms.
        String key = at+" "+getKeyForIndeces(atoms, mol);
        if(getParams(key)!=null){
            return getParams(key);
        }else{
            // Generic fallback with 0 in both outer positions, so only the middle atom's type and
            // the interaction type matter.
            key=at+" 0 "+Tools.getAtomType(atoms[1], mol)+" 0";
            if(getParams(key)!=null){
                ExtraAngleParameters std = 
                            (ExtraAngleParameters)extraParameters.getParams(atoms, mol);
                // Only theta0 comes from the generic entry. Everything else, including the force
                // constant, stays as the empirical estimate produced it.
                std.setTheta0(getParams(key)
                        .getOptimalValues()[0]);
                return std;
            }else{
                // With no exact or generic entry, the parameters are entirely estimated.
                return extraParameters.getParams(atoms, mol);
            }
        }
        
    }
    
    
    
    @Override
    public void xmlImport(XMLParser parser) {
        // Every "angle" element needs integer AT, i, j, k and numeric ka, theta0 attributes. A
        // missing attribute gives an empty string, and the parse throws NumberFormatException,
        // which ends the import.
        NodeList data = parser.readParameters("angle");
        for (int ii = 0; ii < data.getLength(); ii++) {
            AngleParameters angle = new AngleParameters();
            angle.setAt(
                    Integer.parseInt(
                    ((Element) data.item(ii)).getAttribute("AT")));
            angle.setI(
                    Integer.parseInt(
                    ((Element) data.item(ii)).getAttribute("i")));
            angle.setJ(
                    Integer.parseInt(
                    ((Element) data.item(ii)).getAttribute("j")));
            angle.setK(
                    Integer.parseInt(
                    ((Element) data.item(ii)).getAttribute("k")));
            angle.setKa(
                    Double.parseDouble(
                    ((Element) data.item(ii)).getAttribute("ka")));
            // The file gives theta0 in degrees and it is stored in radians, e.g. 120 becomes
            // 2.0944.
            angle.setTheta0(
                    Double.parseDouble(
                    ((Element) data.item(ii)).getAttribute("theta0")) *
                    Math.PI/180);
            angle.setSource(
                    ((Element) data.item(ii)).getAttribute("source"));
            angle.setSmiles(
                    ((Element) data.item(ii)).getAttribute("smiles"));
            // The key has the form "AT i j k", the same format the lookups build.
            addParams(angle.getAt()+" "+angle.getI()+" "+
                    angle.getJ()+" "+angle.getK(),angle);
        }
    }
    
}
