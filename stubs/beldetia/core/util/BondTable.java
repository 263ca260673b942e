/*
 * Stand-in for the toolkit's BondTable; a lookup in the molecule's atom-by-atom bond index table
 * does the work.
 */
package beldetia.core.util;

public class BondTable {

    private final int[][] btab;

    public BondTable(int[][] btab) {
        this.btab = btab;
    }

    /**
     * @return index of the bond between atoms a and b, -1 when they are not bonded
     */
    public int getBondIndex(int a, int b) {
        return btab[a][b];
    }
}
