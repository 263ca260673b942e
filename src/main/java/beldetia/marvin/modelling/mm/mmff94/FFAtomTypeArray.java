/*
 * Assigns MMFF atom types and formal charges to each atom of a molecule. The parser constructor
 * turns each SMILES/type pair from the parameter file into a query, kept in list order, with a
 * formal charge at the same index. setMoleculeProp first lets every AtomTypizer found by
 * ServiceLoader fill the type and charge arrays. It then runs each query as a 3D substructure
 * search and overwrites the labelled atom of every match, so a later matching query wins over an
 * earlier one and over the typizers.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.common.util.IntVector;
import beldetia.marvin.io.formats.smiles.SmilesImport;
import beldetia.marvin.modelling.mm.mmff94.extra.AtomTypizer;
import beldetia.marvin.modelling.mm.mmff94.extra.Substructure3DSearch_MMFF;
import beldetia.struc.Molecule;

import java.io.IOException;
import java.util.ServiceLoader;
import java.util.Vector;

/**
 * An array representing the different MMFF atom types.
 * Suitable atom types are assigned by matching predefined substructures
 * 
 */

public class FFAtomTypeArray {
    
    
    /**
     * Each instance has its own tables. The no-argument constructor gives the typizers and no
     * patterns.
     */
    private ServiceLoader atomTypizers;
    
    private Vector atomTypes;
    
    private double[] formalCharges;
    
    private SmilesImport smilesImport = new SmilesImport();
    
    private void addAtomType(Molecule sc, int type){      
        FFAtomType myType = new FFAtomType(sc, type);
        atomTypes.add(myType);
    }
    
    /**
     * On an IOException the stack trace is printed and the molecule is still added, so atomTypes
     * keeps the same indices as the formal charge array taken from the parser.
     */
    private void addAtomTypeFromSmiles(String smiles, int type){
        Molecule mol = new Molecule();
        try {
            smilesImport.readMol(smiles, mol);
        } catch (IOException e) {
            e.printStackTrace();
        }
        addAtomType(mol,type);
    }
    
    private FFAtomType getAtomType(int ii){
        return (FFAtomType)atomTypes.get(ii);
    }
    
    /**
     * The lock is on this instance, whose own tables it reads.
     */
    public synchronized boolean setMoleculeProp(MMFFMolecule mm){

        Molecule tmol  = mm.getMolecule();
        int[] atoms = new int[tmol.getAtomCount()];
        double[] charges = new double[tmol.getAtomCount()];
        
        for (AtomTypizer typizer : (ServiceLoader<AtomTypizer>) atomTypizers) {
            typizer.find(tmol, atoms, charges);
        }        

        
        //**** rule based atom type assignment *****************//
        
        Substructure3DSearch_MMFF search = new Substructure3DSearch_MMFF();         
        
        search.setIgnoreCharge(false);
        search.setIgnoreQueryProperties(false);        
        search.setTarget(tmol);

        // Collects each element present in the molecule once, so queries whose labelled atom is of
        // an absent element are skipped without searching.
        IntVector queryAtomNumbers = new IntVector();
        for (int ii=0;ii<tmol.getAtomCount();ii++){
            int atomnumber=tmol.getAtom(ii).getAtno();
            if(!queryAtomNumbers.contains(atomnumber)){
                queryAtomNumbers.add(atomnumber);
            }
        }
        
        Molecule query;       
        for(int jj=0;jj<atomTypes.size();jj++){
            query = getAtomType(jj).getMolecule();
            int atomnumber=query.getAtom(getAtomType(jj).getLabel()).getAtno();
            if(queryAtomNumbers.contains(atomnumber)){
                search.setQuery(query);
                if(search.findFirst()){
                    // Visits every match; the label index picks which query atom's match receives
                    // the type and charge.
                    do{
                        int[] atom=search.getResult();
                        if(atom==null){
                            break;}
                        atoms[atom[getAtomType(jj).getLabel()]]= 
                            getAtomType(jj).getType();
                        charges[atom[getAtomType(jj).getLabel()]]=
                            formalCharges[jj];                       
                    }while(search.findNext());
                }
                
            } 
           
        }
        

        mm.setAtomTypes(atoms);
        mm.setFormalCharges(charges);
        
        //****** TESTS ***************************************//
        
        boolean atomsTyped = true;
        
        // These adjustments act on the same arrays already handed to mm. A bonded atom with a type
        // above 86 is reset to untyped, and an untyped atom with no bonds takes the molecule's own
        // charge for that atom. Any untyped atom makes the result false.
        for (int ii = 0; ii < atoms.length; ii++) {
        	
            if (atoms[ii] > 86 && mm.getMolecule().getAtom(ii).getBondCount()>0){
            	atoms[ii] = 0;
                charges[ii] = 0.0;
            }
            if (atoms[ii] == 0) {
                if(mm.getMolecule().getAtom(ii).getBondCount()==0){
                    charges[ii]=mm.getMolecule().getAtom(ii).getCharge();
                }
                atomsTyped = false;
            }
        }
        return atomsTyped;
    }
    
    public FFAtomTypeArray(XMLParser parser){
        atomTypizers = ServiceLoader.load(AtomTypizer.class);
        
        atomTypes = new Vector();
        parser.readAtomtypes();
        for(int ii=0;ii<parser.smiles.length;ii++){
            addAtomTypeFromSmiles(parser.smiles[ii],parser.type[ii]);
        }
        formalCharges=parser.fcharge;               
    }
    
    /**
     * Leaves formalCharges null and the query list empty, so only the typizers assign types.
     */
    public FFAtomTypeArray(){
        atomTypizers = ServiceLoader.load(AtomTypizer.class);
    	atomTypes = new Vector();
    }

}
