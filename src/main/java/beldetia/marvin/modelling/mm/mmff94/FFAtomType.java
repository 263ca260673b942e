package beldetia.marvin.modelling.mm.mmff94;

import beldetia.struc.Molecule;

/**
 * An MMFF atom type with the pattern that assigns it.
 */
public class FFAtomType {

    private Molecule molecule;
    private int type;
    private int label;

    /**
     * The typed atom of the pattern is the one with atom map 1, else the first.
     */
    public FFAtomType(Molecule pattern, int type) {
        this.molecule = pattern;
        this.type = type;
        for (int i = 0; i < pattern.getAtomCount(); i++) {
            if (pattern.getAtom(i).getAtomMap() == 1) {
                label = i;
                break;
            }
        }
    }

    public Molecule getMolecule() {
        return molecule;
    }

    public int getType() {
        return type;
    }

    /**
     * @return index of the typed atom in the pattern
     */
    public int getLabel() {
        return label;
    }
}
