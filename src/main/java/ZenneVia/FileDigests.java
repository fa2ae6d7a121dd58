/*
 * Holds a file's label, path and MD5, SHA-1 and SHA-256 digests, computing each digest from the
 * content source on first request and caching it.
 */
package ZenneVia;

class FileDigests
{
  String label = "";
  
  String path = "";
  
  String md5Hash = "";
  String sha1Hash = "";
  String sha256Hash = "";
  
  ContentSource source = null;
  
  boolean hashed = false;
  
  public String getMd5()
  {
    // An empty string marks a digest not yet computed; with no source the stored value, possibly
    // empty, is returned.
    if ((md5Hash.length() == 0) && (source != null)) {
      md5Hash = HashUtil.digest("MD5", source.getContent());
    }
    return md5Hash;
  }
  
  public String getSha1()
  {
    if ((sha1Hash.length() == 0) && (source != null)) {
      sha1Hash = HashUtil.digest("SHA1", source.getContent());
    }
    return sha1Hash;
  }
  
  public String getSha256()
  {
    if ((sha256Hash.length() == 0) && (source != null)) {
      sha256Hash = HashUtil.digest("SHA256", source.getContent());
    }
    return sha256Hash;
  }
}
