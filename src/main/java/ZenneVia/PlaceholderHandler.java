/*
 * An Element subclass that adds no members of its own.
 */
package ZenneVia;

class PlaceholderHandler extends Element {}
