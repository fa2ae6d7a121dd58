/*
 * Describes one file from a listing: the constructor's line names the columns, and parse maps a
 * data line's tokens onto those columns by position to fill in the name, time and size.
 */
package ZenneVia;

import java.util.StringTokenizer;
import java.util.Vector;

class FileInfo
{
  private String[] columnNames = null;
  private String rawLine = null;
  private boolean parsed = false;
  private long fileSize = 0L;
  private String fileTime = "";
  private String fileName = "";
  
  FileInfo(String aLine)
  {
    setRawLine(aLine);
  }
  
  public String getRawLine()
  {
    return rawLine;
  }
  
  public void setRawLine(String aLine)
  {
    Vector vec = new Vector();
    // Spaces and semicolons both separate names, so "filename;filesize" gives two columns.
    StringTokenizer st = new StringTokenizer(aLine, " ;");
    while (st.hasMoreTokens()) {
      vec.add(st.nextToken().trim());
    }
    columnNames = ((String[])vec.toArray(new String[0]));
    rawLine = aLine;
  }
  
  public boolean isParsed()
  {
    return parsed;
  }
  
  public long getFileSize()
  {
    return fileSize;
  }
  
  public String getFileTime()
  {
    return fileTime;
  }
  
  public String getFileName()
  {
    return fileName;
  }
  
  public void parse(String aLine)
  {
    StringTokenizer st = new StringTokenizer(aLine, " ;");
    String t;
    // Stops when either columns or tokens run out; tokens under other column names are skipped.
    for (int i = 0; (i < columnNames.length) && (st.hasMoreTokens()); i++)
    {
      t = st.nextToken();
      String column = columnNames[i];
      if (column.equalsIgnoreCase("filename")) {
        fileName = t;
      } else if (column.equalsIgnoreCase("filetime")) {
        // Several filetime columns are joined with spaces, so tokens "A" and "B" give "A B". The
        // value is not cleared between parse calls.
        if (fileTime.length() > 0) {
          fileTime += " ";
        }
        fileTime += t;
      } else if (column.equalsIgnoreCase("filesize")) {
        // A non-numeric size token throws NumberFormatException.
        fileSize = Long.parseLong(t);
      }
    }
    parsed = true;
  }
}
