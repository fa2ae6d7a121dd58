/*
 * Declares a package-private TypeDescriptor subclass that adds no members.
 */
package ZenneVia;

class DefaultTypeDescriptor extends TypeDescriptor
{
}
