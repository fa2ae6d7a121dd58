/*
 * Empty abstract base type that declares no fields or methods of its own.
 */
package ZenneVia;

public abstract class AbstractHandle {
}
