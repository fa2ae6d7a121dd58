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
		Processor ob=new TextProcessor( false, this );

		return ob;
	}
}
