/*
 * Classifies the cipher named in the shared text buffer: the three AES key sizes and their GCM
 * variants all count as AES, and only the GCM names count as GCM.
 */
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
		return matches(cipherSpec.getText(),"AES128") || matches(cipherSpec.getText(),"AES192") || matches(cipherSpec.getText(),"AES256") || isGcmCipher();
	}

	protected boolean isGcmCipher()
	{
		return matches(cipherSpec.getText(),"AES128GCM") || matches(cipherSpec.getText(),"AES192GCM") || matches(cipherSpec.getText(),"AES256GCM");
	}
}
