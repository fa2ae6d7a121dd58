package ZenneVia;

class AesAwareBase extends SignatureAlgorithmMapper
{
	protected TextBuffer cipherSpec=new TextBuffer();

	public AesAwareBase(Object enclosing,Object outer)
	{
		super(enclosing,outer);
	}

	protected boolean isAesCipher()
	{
		return nameEquals(cipherSpec.getText(),"AES128") || nameEquals(cipherSpec.getText(),"AES192") || nameEquals(cipherSpec.getText(),"AES256") || isGcmCipher();
	}

	protected boolean isGcmCipher()
	{
		return nameEquals(cipherSpec.getText(),"AES128GCM") || nameEquals(cipherSpec.getText(),"AES192GCM") || nameEquals(cipherSpec.getText(),"AES256GCM");
	}
}
