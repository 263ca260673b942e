package beldetia.marvin.modelling.mm.mmff94;

import java.util.HashMap;

/**
 * A parameter table: parameter sets keyed by the MMFF atom types of their atoms.
 */
public abstract class FFProviderHM {

    private HashMap params = new HashMap();

    /**
     * Asked by {@link #getParams(int[], MMFFMolecule)} when the table has no entry.
     */
    protected FFProviderHM fallbackProvider;

    /**
     * Empirical parameters, for angles that the angle table lacks.
     */
    protected FFProviderHM extraParameters;

    public abstract void xmlImport(XMLParser parser);

    /**
     * A second parameter set under the same key joins the first as an alternative.
     */
    public void addParams(String key, FFComponentProvider p) {
        Object first = params.get(key);
        if (first == null) {
            params.put(key, p);
        } else {
            ((MultipleFFComponentProvider) first).add(p);
        }
    }

    public FFComponentProvider getParams(String key) {
        return (FFComponentProvider) params.get(key);
    }

    /**
     * The entry for the atoms' types, else the fallback provider's answer, else null.
     */
    public FFComponentProvider getParams(int[] atoms, MMFFMolecule mol) {
        FFComponentProvider p = getParams(getKeyForIndeces(atoms, mol));
        if (p == null && fallbackProvider != null) {
            p = fallbackProvider.getParams(atoms, mol);
        }
        return p;
    }

    public String getKeyForIndeces(int[] atoms, MMFFMolecule mol) {
        int[] types = new int[atoms.length];
        for (int i = 0; i < atoms.length; i++) {
            types[i] = Tools.getAtomType(atoms[i], mol);
        }
        return getKeyForTypes(types);
    }

    /**
     * Joins the types with spaces in the order of the tables: two types ascending; three with the
     * outer two ascending; four reversed unless j &lt; k, or j == k and i &lt;= l.
     */
    public String getKeyForTypes(int[] types) {
        int n = types.length;
        boolean reverse = n == 4 ? types[1] > types[2] || (types[1] == types[2] && types[0] > types[3])
                : types[0] > types[n - 1];
        StringBuffer key = new StringBuffer();
        for (int i = 0; i < n; i++) {
            key.append(i == 0 ? "" : " ").append(types[reverse ? n - 1 - i : i]);
        }
        return key.toString();
    }
}
