package beldetia.marvin.modelling.mm.mmff94;

import java.util.Vector;

/**
 * Parameter sets that share one table key. The first set stored under the key holds the later ones
 * as alternatives and counts itself as entry 0.
 */
public abstract class MultipleFFComponentProvider {

    private Vector providers = new Vector();

    public MultipleFFComponentProvider() {
        providers.add(this);
    }

    /**
     * @return true if more than one parameter set shares the key
     */
    public boolean isMultipleFFComponentProvider() {
        return providers.size() > 1;
    }

    public int size() {
        return providers.size();
    }

    public FFComponentProvider getFFComponentProvider(int index) {
        return (FFComponentProvider) providers.get(index);
    }

    public void add(FFComponentProvider provider) {
        providers.add(provider);
    }
}
