/*
 * Wraps a TransferComponent and relays its error and progress events to an optional listener. The
 * component reports back to this object, and owner defaults to this object when null. getValue
 * passes configuration lookups through and rethrows failures as a runtime exception.
 */
package ZenneVia;

public class ParserEventForwarder
	implements TransferEventListener
{
	private TransferComponent parser = null;
	private TransferEventListener listener = null;

	public ParserEventForwarder()
	{
		this(null);
	}

	public ParserEventForwarder(TransferEventListener listener)
	{
		this(listener, null);
	}

	public ParserEventForwarder(TransferEventListener listener, Object owner)
	{
		this.listener = listener;
		try
		{
			this.parser = new TransferComponent(this, owner == null ? this : owner);
			// The defaults are set with inConstructor true, and the flag is cleared after the try
			// block even when a setter fails.
			this.parser.inConstructor = true;
			this.parser.setActive(false);
			this.parser.setLocalPath("");
			this.parser.setContent(new byte[0]);
			this.parser.setInputData(new byte[0]);
			this.parser.setOutputData(new byte[0]);
			this.parser.setRemotePath("");
			this.parser.setContentType("");
			this.parser.setAppend(false);
			this.parser.setOverwrite(false);
		}
		catch (ApiException ex)
		{

		}
		this.parser.inConstructor = false;
	}

	public String getValue(String unescapedPointer)
	{
		try
		{
			return this.parser.config(unescapedPointer);
		}
		catch (ApiException ex)
		{
			throw new RuntimeProtocolException(ex);
		}
	}

	@Override
	public void onError(int errorCode, String errorDescription)
	{
		// Events are dropped when no listener was given.
		if (this.listener != null)
		{
			this.listener.onError(errorCode, errorDescription);
		}
	}

	@Override
	public void onTransfer(long totalSize, int percentComplete)
	{
		if (this.listener != null)
		{
			this.listener.onTransfer(totalSize, percentComplete);
		}
	}
}
