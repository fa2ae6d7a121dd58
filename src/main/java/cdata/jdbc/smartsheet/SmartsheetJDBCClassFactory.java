package cdata.jdbc.smartsheet;

import ZenneVia.ClassFactory;
import ZenneVia.DataProvider;
import ZenneVia.SmartsheetProvider;

/**
 * The Smartsheet product's classes for the JDBC layer: its tables and procedures come from the
 * Smartsheet provider.
 */
public class SmartsheetJDBCClassFactory implements ClassFactory {

    @Override
    public DataProvider createProvider() {
        return new SmartsheetProvider();
    }
}
