/*
 * Subclasses SheetHelper without adding or overriding anything, visible only within the package.
 */
package ZenneVia;

class DefaultTableHelper extends SheetHelper {

}
