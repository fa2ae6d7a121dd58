/*
 * Supplies a new TextProcessor, built with false and this factory, whenever a processor is
 * created.
 */
package ZenneVia;

class ProcessorHolder extends ProcessorFactory
{
	public ProcessorHolder ( Object enclosing )
	{
		super ( null, enclosing );
	}

	@Override
	protected Processor createProcessor()
	{
		return new TextProcessor( false, this );
	}
}
