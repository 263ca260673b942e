package beldetia.marvin.modelling.mm.mmff94;

/**
 * Thrown when a molecule cannot be prepared for MMFF94, e.g. for a missing parameter.
 */
public class MMFF94Exception extends Exception {

    public MMFF94Exception(String message) {
        super(message);
    }
}
