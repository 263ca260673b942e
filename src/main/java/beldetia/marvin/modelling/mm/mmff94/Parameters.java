/*
 * Builds every MMFF94 parameter table from one parsed file. Each table first imports its own
 * elements, and then the constructor attaches the extra tables: empirical angles on the angle
 * table, row-based defaults on the stretch-bend table and an empty table on the torsion table.
 * Charges and VanDerWaals are filled through static calls, so their values are held outside this
 * object. The other tables are reached through the getters.
 */
package beldetia.marvin.modelling.mm.mmff94;

import beldetia.marvin.modelling.mm.mmff94.extra.ExtraAngleHashMap;

/**
 * The MMFF94 parameter tables, read from mmff94.xml beside this class.
 */
public class Parameters {

    private BondHashMap bondHashMap = new BondHashMap();
    private AngleHashMap angleHashMap = new AngleHashMap();
    private StretchBendHashMap stretchBendHashMap = new StretchBendHashMap();
    private TorsionHashMap torsionHashMap = new TorsionHashMap();
    private OutOfPlaneHashMap outOfPlaneHashMap = new OutOfPlaneHashMap();
    private FFAtomTypeArray ffAtomTypeArray;
    private AtomTypeProp atomTypeProp;

    private Parameters(XMLParser parser) {
        bondHashMap.xmlImport(parser);
        angleHashMap.xmlImport(parser);
        angleHashMap.extraParameters = new ExtraAngleHashMap();
        angleHashMap.extraParameters.xmlImport(parser);
        stretchBendHashMap.xmlImport(parser);
        stretchBendHashMap.fallbackProvider = new DefaultStretchBendHashMap();
        stretchBendHashMap.fallbackProvider.xmlImport(parser);
        torsionHashMap.xmlImport(parser);
        // A torsion that no entry covers, even with the 0 wildcards, gets no term.
        torsionHashMap.fallbackProvider = new TorsionHashMap();
        outOfPlaneHashMap.xmlImport(parser);
        Charges.readParameters(parser);
        VanDerWaals.readParameters(parser);
        ffAtomTypeArray = new FFAtomTypeArray(parser);
        atomTypeProp = new AtomTypeProp(parser);
    }

    public static Parameters getMMFFParameters() {
        // Each call parses mmff94.xml anew and returns fresh tables, with the resource resolved
        // relative to this class's package.
        return new Parameters(new XMLParser(Parameters.class.getResourceAsStream("mmff94.xml")));
    }

    public BondHashMap getBondHashMap() {
        return bondHashMap;
    }

    public AngleHashMap getAngleHashMap() {
        return angleHashMap;
    }

    public StretchBendHashMap getStretchBendHashMap() {
        return stretchBendHashMap;
    }

    public TorsionHashMap getTorsionHashMap() {
        return torsionHashMap;
    }

    public OutOfPlaneHashMap getOutOfPlanHashMap() {
        return outOfPlaneHashMap;
    }

    public FFAtomTypeArray getFFAtomTypeArray() {
        return ffAtomTypeArray;
    }

    public AtomTypeProp getAtomTypeProp() {
        return atomTypeProp;
    }
}
