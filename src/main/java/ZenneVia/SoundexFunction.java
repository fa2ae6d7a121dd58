package ZenneVia;

import java.sql.Types;

/**
 * This is the Soundex string function implementation for a SQL Statement.<br/>
 * The method returns the four character Soundex code of the string.
 * It accepts one argument: The string
 */
public class SoundexFunction extends SqlFunction
{

  public SoundexFunction()
  {
    super("SOUNDEX", Types.VARCHAR, 1, 1);
  }
  
  @Override
  public Object evaluate(ExecutionContext context,
                               Object[] argVals) throws Exception
  {
  
	    if (!checkArgs(argVals, true))
	        return null;
	    
	    // An empty string gives "0000" instead of a code that starts with a letter.
	    if((argVals[0] instanceof String) && (((String)argVals[0]).length() == 0))
	    	return "0000";
	    
	    String s = Values.toText(argVals[0], null).toUpperCase();
	    int i = 1;
	    // The first character is kept as it is. Only later letters become digits, and the code
	    // stops at four characters.
	    String s1 = s.charAt(0) + "";
	    for(; i < s.length() && s1.length() < 4; i++)
	    {
	        char c = s.charAt(i);
	        if (sameCodeAsPrevious(s, i))
	            continue;

	        // Vowels, H, W, Y and non-letters add no digit.
	        switch(c)
	        {
	        case 'B':
	        case 'F':
	        case 'P':
	        case 'V':
	            s1 += '1';
	            continue;

	        case 'C':
	        case 'G':
	        case 'J':
	        case 'K':
	        case 'Q':
	        case 'S':
	        case 'X':
	        case 'Z':
	            s1 += '2';
	            continue;

	        case 'D':
	        case 'T':
	            s1 += '3';
	            continue;

	        case 'L':
	            s1 += '4';
	            continue;

	        case 'M':
	        case 'N':
	            s1 += '5';
	            continue;

	        case 'R':
	            s1 += '6';
	            continue;
	        }
	    }

	    // Short codes are padded with zeros, so "Lee" gives L000.
	    for(; s1.length() < 4; s1 += '0');
	    return s1;
  }

  // The Soundex digit of each letter A-Z; '0' for the letters that have none.
  private static final String CODES = "01230120022455012623010202";

  // True when the letter at i has the digit of the letter before it (H, W and non-letters between them
  // don't separate them), so that only one digit is kept: "Jackson" gives J250, "Pfister" P236.
  private static boolean sameCodeAsPrevious(String s, int i)
  {
    int j = i - 1;
    while (j > 0 && (s.charAt(j) == 'H' || s.charAt(j) == 'W' || s.charAt(j) < 'A' || s.charAt(j) > 'Z'))
      j--;
    char c = s.charAt(i);
    char p = s.charAt(j);
    return c >= 'A' && c <= 'Z' && p >= 'A' && p <= 'Z' && CODES.charAt(c - 'A') == CODES.charAt(p - 'A');
  }
}
