package beldetia.marvin.modelling.mm.mmff94;

/**
 * A bond charge increment: the charge that a bond of type bt moves from atom type j to atom type i.
 */
public class BondCharge {

    private int bt;
    private int iType;
    private int jType;
    private double charge;
    private String source;

    public void setBT(int bt) {
        this.bt = bt;
    }

    public void setIType(int iType) {
        this.iType = iType;
    }

    public void setJType(int jType) {
        this.jType = jType;
    }

    public double getCharge() {
        return charge;
    }

    public void setCharge(double charge) {
        this.charge = charge;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * @return "bt i j", the key that Charges looks up
     */
    public String getKey() {
        return bt + " " + iType + " " + jType;
    }
}
