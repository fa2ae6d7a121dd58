/*
 * SQL function TEXT_ENCODE, which takes exactly two arguments: a string and a charset name. It
 * returns TextEncoder's output for that charset as VARBINARY.
 */
package ZenneVia;

import java.nio.charset.Charset;
import java.sql.Types;

public class TextEncodeFunction extends SqlFunction {

   public TextEncodeFunction() {
      super("TEXT_ENCODE", Types.VARBINARY, 2, 2);
   }

   @Override
   public Object evaluate(ExecutionContext context, Object[] args) throws Exception {
      this.checkArgs(args);
      // A null in either argument returns an empty byte array, not SQL null.
      if(!this.isNull(args[0]) && !this.isNull(args[1])) {
         if(!(args[0] instanceof String)) {
            throw SqlExceptions.create((new SqlMessage.Builder()).code(327684).message("TEXT_ENCODE requires a String as the first input.").build());
         } else {
            // A char-array charset name is turned into a String and written back into args.
            if(args[1] instanceof char[]) {
               args[1] = new String((char[])args[1]);
            }

            if(!(args[1] instanceof String)) {
               throw SqlExceptions.create((new SqlMessage.Builder()).code(327684).message("TEXT_ENCODE requires a Charset name as the second input.").build());
            } else {
               // Charset.forName throws for an unknown or malformed name, and that exception is
               // not caught here.
               Charset charset = Charset.forName((String)args[1]);
               return (new TextEncoder()).encode(args[0], charset, new byte[0]);
            }
         }
      } else {
         return new byte[0];
      }
   }
}
