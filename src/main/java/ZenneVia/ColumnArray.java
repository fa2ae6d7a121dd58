package ZenneVia;

/**
 * Fixed array of columns with range-checked access.
 */
class ColumnArray extends BaseArray
{
    /* The array of columns. */
    private ColumnElement[] items;

    /**
     * Creates a new instance with the given array.
     *
     * @param elements - The array of columns.
     */
    public ColumnArray(ColumnElement[] elements)
    {
        this.items = elements;
    }

    public int size()
    {
        return this.items.length;
    }

    public ColumnElement getItem(int index)
        throws ProcedureException
    {
        // Valid indexes are 0 to size() - 1. Anything else throws ProcedureException with code 3.
        if ((index <= -1) || (index >= size()))
            throw new ProcedureException(3, MessageFormatter.format("The index '{0}' is out of range.", index));
        return this.items[index];
    }

}
