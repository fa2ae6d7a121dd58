/*
 * Pairs a name with an array of values; the array is stored and returned as passed, without
 * copying.
 */
package ZenneVia;

public class NameList {

    private String name;

    private String[] values;

    public NameList( String pName, String[] pValues ) {
        name = pName;
        values = pValues;
    }

    public String getName() {
        return name;
    }

    public String[] getValues() {
        return values;
    }

}
