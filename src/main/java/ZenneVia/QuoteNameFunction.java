/*
 * Implements QUOTENAME, which wraps a name of 1 to 128 characters in a chosen quote character and
 * doubles each occurrence of the closing character inside it.
 */
package ZenneVia;

import java.sql.Types;

public class QuoteNameFunction
  extends SqlFunction
{
  public QuoteNameFunction()
  {
    super("QUOTENAME", Types.VARCHAR, 1, 2);
  }
  
  @Override
  public Object evaluate(ExecutionContext context, Object[] args)
    throws Exception
  {
    checkArgs(args);
    // A null name, an empty name or one longer than 128 characters gives null.
    if ((isNull(args[0])) || (Values.toText(args[0], null).length() <= 0) || (Values.toText(args[0], null).length() > 128)) {
      return null;
    }
    String name = Values.toText(args[0], null);
    char first;
    // Only the first character of the second argument counts; without a usable second argument ']'
    // is used.
    if ((args.length > 1) && (!isNull(args[1])) && (Values.toText(args[1], null).length() > 0)) {
      first = Values.toText(args[1], null).charAt(0);
    } else {
      first = ']';
    }
    StringBuffer buff = new StringBuffer();
    // Bracket pairs open with the left bracket and close with the right one.
    switch (first)
    {
    case '(': case ')': 
      if (first == '(') {
        first = ')';
      }
      if (first == ')') {
        buff.append('(');
      } else {
        buff.append(first);
      }
      break;
    case '<': case '>': 
      if (first == '<') {
        first = '>';
      }
      if (first == '>') {
        buff.append('<');
      } else {
        buff.append(first);
      }
      break;
    case '`': 
      buff.append('`');
      break;
    case '[': case ']': 
      if (first == '[') {
        first = ']';
      }
      if (first == ']') {
        buff.append('[');
      } else {
        buff.append(first);
      }
      break;
    case '\'': 
      buff.append('\'');
      break;
    case '"': 
      buff.append('"');
      break;
    case '{': case '}': 
      if (first == '{') {
        first = '}';
      }
      if (first == '}') {
        buff.append('{');
      } else {
        buff.append(first);
      }
      break;
    // Any other quote character gives null.
    default: 
      return null;
    }
    // Only the closing character is doubled: QUOTENAME('a]b') gives "[a]]b]", and with a single
    // quote the name it's becomes 'it''s'.
    for (int i = 0; i < name.length(); i++)
    {
      char c = name.charAt(i);
      if (c == first) {
        buff.append(c).append(c);
      } else {
        buff.append(c);
      }
    }
    buff.append(first);
    return buff.toString();
  }
}
