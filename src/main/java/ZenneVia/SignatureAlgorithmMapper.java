/*
 * Converts between the algorithm URIs used in XML signature and encryption and short algorithm
 * names. It also offers small text helpers built on TextBuffer and an optional message listener.
 * Most mapping methods write their answer into a buffer the caller supplies and leave it untouched
 * when nothing matches, so the caller's preset value acts as the default. mapCanonicalization
 * instead echoes the URI, and mapEncryption returns a string. Several helpers share the scratch
 * buffer and overwrite it on each call, so calls on one instance must not overlap.
 */
package ZenneVia;

public class SignatureAlgorithmMapper extends ComponentBase {
  /**
   * Working buffer reused by matchesField, the format helpers, truncateAt, substring and
   * indexOfFrom.
   */
  private TextBuffer scratch = new TextBuffer();
  protected TextBuffer href = new TextBuffer();
  protected TextBuffer hn = new TextBuffer();
  protected MessageListener listener = null;

  /**
   * The owner passed to the base class is a fresh object, not this instance.
   */
  public SignatureAlgorithmMapper() {
    super(null, new Object());
  }

  public SignatureAlgorithmMapper(Object events, Object owner) {
    super(events, owner);
  }

  /**
   * An unknown URI is copied through unchanged, so every call writes a value into the buffer.
   */
  public void mapCanonicalization(String uri, TextBuffer buffer) {
    if (matches(uri, "http://www.w3.org/2000/09/xmldsig#enveloped-signature"))
      buffer.setText("ENVELOPED");
    else if (matches(uri, "http://www.w3.org/2000/09/xmldsig#base64"))
      buffer.setText("BASE64");
    else if (matches(uri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315"))
      buffer.setText("C14N");
    else if (matches(uri, "http://www.w3.org/TR/2001/REC-xml-c14n-20010315#WithComments"))
      buffer.setText("C14N_COMMENTS");
    else if (matches(uri, "http://www.w3.org/2006/12/xml-c14n11"))
      buffer.setText("C14N11");
    else if (matches(uri, "http://www.w3.org/2006/12/xml-c14n11#WithComments"))
      buffer.setText("C14N11_COMMENTS");
    else if (matches(uri, "http://www.w3.org/2001/10/xml-exc-c14n#"))
      buffer.setText("EXC_C14N");
    else if (matches(uri, "http://www.w3.org/2001/10/xml-exc-c14n#WithComments"))
      buffer.setText("EXC_C14N_COMMENTS");
    else {
      buffer.setText(uri);
    }
  }

  /**
   * Leaves the buffer as it was for an unlisted URI. MD5 has a name-to-URI entry in mapDigestName
   * but no entry here.
   */
  public void mapDigest(String uri, TextBuffer buffer) {
    if (matches(uri, "http://www.w3.org/2000/09/xmldsig#sha1"))
      buffer.setText("SHA1");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#sha224"))
      buffer.setText("SHA224");
    else if (matches(uri, "http://www.w3.org/2001/04/xmlenc#sha256"))
      buffer.setText("SHA256");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#sha384"))
      buffer.setText("SHA384");
    else if (matches(uri, "http://www.w3.org/2001/04/xmlenc#sha512"))
      buffer.setText("SHA512");
  }

  /**
   * Maps each mask generation URI to the digest name it carries; for example, the mgf1sha256 URI
   * gives SHA256. Any other URI leaves the buffer unchanged.
   */
  public void mapMaskGeneration(String uri, TextBuffer buffer) {
    if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha1"))
      buffer.setText("SHA1");
    else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha224"))
      buffer.setText("SHA224");
    else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha256"))
      buffer.setText("SHA256");
    else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha384"))
      buffer.setText("SHA384");
    else if (matches(uri, "http://www.w3.org/2009/xmlenc11#mgf1sha512"))
      buffer.setText("SHA512");
  }

  /**
   * Gives the combined key-and-digest name, such as RSA-SHA256. An unlisted URI leaves the buffer
   * unchanged.
   */
  public void mapSignature(String uri, TextBuffer buffer) {
    if (matches(uri, "http://www.w3.org/2000/09/xmldsig#rsa-sha1"))
      buffer.setText("RSA-SHA1");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha224"))
      buffer.setText("RSA-SHA224");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"))
      buffer.setText("RSA-SHA256");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"))
      buffer.setText("RSA-SHA384");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"))
      buffer.setText("RSA-SHA512");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#rsa-md5"))
      buffer.setText("RSA-MD5");
    else if (matches(uri, "http://www.w3.org/2000/09/xmldsig#dsa-sha1"))
      buffer.setText("DSA-SHA1");
    else if (matches(uri, "http://www.w3.org/2000/09/xmldsig#hmac-sha1"))
      buffer.setText("HMAC-SHA1");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1"))
      buffer.setText("ECDSA-SHA1");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224"))
      buffer.setText("ECDSA-SHA224");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"))
      buffer.setText("ECDSA-SHA256");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"))
      buffer.setText("ECDSA-SHA384");
    else if (matches(uri, "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"))
      buffer.setText("ECDSA-SHA512");
    else if (matches(uri, "http://www.w3.org/2021/04/xmldsig-more#eddsa-ed25519"))
      buffer.setText("EDDSA-ED25519");
    else if (matches(uri, "http://www.w3.org/2021/04/xmldsig-more#eddsa-ed448"))
      buffer.setText("EDDSA-ED448");
  }
  
  /**
   * Reverse of mapDigest, with an extra MD5 entry. An unknown name leaves the buffer unchanged.
   */
  public void mapDigestName(String digName, TextBuffer buffer) {
    if (matches(digName, "SHA1"))
      buffer.setText("http://www.w3.org/2000/09/xmldsig#sha1");
    else if (matches(digName, "SHA224"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#sha224");
    else if (matches(digName, "SHA256"))
      buffer.setText("http://www.w3.org/2001/04/xmlenc#sha256");
    else if (matches(digName, "SHA384"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#sha384");
    else if (matches(digName, "SHA512"))
      buffer.setText("http://www.w3.org/2001/04/xmlenc#sha512");
    else if (matches(digName, "MD5"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#md5");
  }
  
  /**
   * Reverse of mapSignature: each name listed there maps back to the same URI. An unknown name
   * leaves the buffer unchanged.
   */
  public void mapSignatureName(String sigName, TextBuffer buffer) {
    if (matches(sigName, "RSA-SHA1"))
      buffer.setText("http://www.w3.org/2000/09/xmldsig#rsa-sha1");
    else if (matches(sigName, "RSA-SHA224"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#rsa-sha224");
    else if (matches(sigName, "RSA-SHA256"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256");
    else if (matches(sigName, "RSA-SHA384"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384");
    else if (matches(sigName, "RSA-SHA512"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512");
    else if (matches(sigName, "RSA-MD5"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#rsa-md5");
    else if (matches(sigName, "DSA-SHA1"))
      buffer.setText("http://www.w3.org/2000/09/xmldsig#dsa-sha1");
    else if (matches(sigName, "HMAC-SHA1"))
      buffer.setText("http://www.w3.org/2000/09/xmldsig#hmac-sha1");
    else if (matches(sigName, "ECDSA-SHA1"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1");
    else if (matches(sigName, "ECDSA-SHA224"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha224");
    else if (matches(sigName, "ECDSA-SHA256"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256");
    else if (matches(sigName, "ECDSA-SHA384"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384");
    else if (matches(sigName, "ECDSA-SHA512"))
      buffer.setText("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512");
    else if (matches(sigName, "EDDSA-ED25519"))
      buffer.setText("http://www.w3.org/2021/04/xmldsig-more#eddsa-ed25519");
    else if (matches(sigName, "EDDSA-ED448"))
      buffer.setText("http://www.w3.org/2021/04/xmldsig-more#eddsa-ed448");
  }

  /**
   * Falls back to 3DES for any unlisted URI, so the result cannot tell the triple-DES URI apart
   * from an unknown one.
   */
  public String mapEncryption(String uri) {
    if (matches(uri, "http://www.w3.org/2001/04/xmlenc#tripledes-cbc"))
      return "3DES";
    if (matches(uri, "http://www.w3.org/2001/04/xmlenc#aes128-cbc"))
      return "AES128";
    if (matches(uri, "http://www.w3.org/2001/04/xmlenc#aes192-cbc"))
      return "AES192";
    if (matches(uri, "http://www.w3.org/2001/04/xmlenc#aes256-cbc"))
      return "AES256";
    if (matches(uri, "http://www.w3.org/2001/04/xmlenc#des-cbc"))
      return "DES";
    if (matches(uri, "http://www.w3.org/2009/xmlenc11#aes128-gcm"))
      return "AES128GCM";
    if (matches(uri, "http://www.w3.org/2009/xmlenc11#aes192-gcm"))
      return "AES192GCM";
    if (matches(uri, "http://www.w3.org/2009/xmlenc11#aes256-gcm"))
      return "AES256GCM";
    return "3DES";
  }

  /**
   * Splits at the first colon that indexOf reports. For "ns:id", k is 2, so afterColon gets "id"
   * and before gets "ns". For ":id", k is 0 and before is emptied. With no colon, afterColon keeps
   * the whole string and before is emptied.
   */
  public void splitOnColon(String src, TextBuffer before, TextBuffer afterColon) {
    afterColon.setText(src);
    before.setText(src);

    int k = afterColon.indexOf(":");
    if (k > 0) {
      afterColon.substringFrom(k + 1);
      before.substring(0, k);
    } else if (k == 0) {
      afterColon.substringFrom(1);
      before.clear();
    } else {
      before.clear();
    }
  }

  /**
   * Clears target first, then adds each token after trimming it and skips tokens left empty. With
   * delimiters "," the input "a, ,b" yields "a" and "b".
   */
  public void tokenize(String src, String delimiters, TokenSink target) {
    TextBuffer tb = new TextBuffer();
    Tokenizer st = new Tokenizer();
  
    target.clear();
    st.reset(src, delimiters);
    while (st.hasMoreTokens()) {
      tb.setText(st.nextToken());
      tb.trim();
      if (tb.length() > 0) {
        target.add(tb.getText());
      }
    }
  }

  /**
   * Static, so it works on a fresh buffer instead of scratch. The comparison rule is the one
   * equalsText applies.
   */
  public static boolean matches(String s1, String s2) {
    TextBuffer tb1 = new TextBuffer();
    tb1.setText(s1);
    return tb1.equalsText(s2);
  }
  
  /**
   * Uses its own buffer, so it leaves scratch untouched.
   */
  public boolean containsText(String s1, String s2) {
    TextBuffer tb1 = new TextBuffer();
    tb1.setText(s1);
    return tb1.contains(s2);
  }
  
  /**
   * Unlike matches, this compares through the shared scratch buffer and uses matchesText.
   */
  public boolean matchesField(String s1, String s2) {
    scratch.setText(s1);
    return scratch.matchesText(s2);
  }

  public String formatOne(String s, String ins) {
    scratch.setText(s);
    scratch.replace("{0}", ins);
    return scratch.getText();
  }
  
  /**
   * Replaces {0} before {1}, so a "{1}" that arrives inside ins1 may itself be replaced by ins2.
   */
  public String formatTwo(String s, String ins1, String ins2) {
    scratch.setText(s);
    scratch.replace("{0}", ins1);
    scratch.replace("{1}", ins2);
    return scratch.getText();
  }
  
  /**
   * Plain concatenation of s2 onto s1; no placeholders are filled.
   */
  public String appendFormat(String s1, String s2) {
    scratch.setText(s1);
    scratch.append(s2);
    return scratch.getText();
  }
  
  /**
   * Drops the first length characters and returns the rest. "abcdef" with 2 gives "cdef", and any
   * length at or beyond the text length gives an empty string.
   */
  public String truncateAt(String s, int length) {
    scratch.setText(s);
    if (length >= scratch.length()) {
      scratch.clear();
    } else {
      scratch.substringFrom(length);
    }
    return scratch.getText();
  }
  
  public String substring(String s, int start, int end) {
    scratch.setText(s);
    scratch.substring(start, end);
    return scratch.getText();
  }
  
  /**
   * Renders the number in its own buffer because formatOne reuses scratch.
   */
  public String formatInt(String s, int val) {
    TextBuffer tb1 = new TextBuffer();
    tb1.setInt(val);
    return formatOne(s, tb1.getText());
  }
  
  public int indexOfFrom(String target, String match, int start) {
    scratch.setText(target);
    return scratch.indexOf(match, start);
  }
  
  public MessageListener getListener() {
    return listener;
  }
  
  public void setListener(MessageListener listener) {
    this.listener = listener;
  }

  /**
   * Passes a message with the given level to the listener, if one is set.
   */
  public void notifyListener(String message, int level) {
    if (listener != null)
      listener.onMessage(message, level);
  }
  
  /**
   * Sends at level 2; notifyError below uses level 3.
   */
  public void notifyWarning(String message) {
    notifyListener(message, 2);
  }
  
  public void notifyError(String message) {
    notifyListener(message, 3);
  }
  
  /**
   * Clears the value if it already equals the given position, otherwise sets it.
   */
  public void advanceTo(IntHolder cur, int matched_pos) {
    // Calling twice with the same position leaves cur cleared, while a different position replaces
    // the value.
    if (cur.get() == matched_pos)
      cur.clear();
    else
      cur.set(matched_pos);
  }
}
