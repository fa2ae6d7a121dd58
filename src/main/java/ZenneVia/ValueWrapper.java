/*
 * Wraps a source and raw value, passing 0 as the base's third argument.
 */
package ZenneVia;

public class ValueWrapper extends ValueBase
{
    public ValueWrapper(Object source, Object rawValue)
    {
        super(source, rawValue, 0);
    }
}
