/*
 * Holds DSA domain parameters and key values and turns them into JCA key objects. initKeys needs
 * prime, subprime and generator, plus at least one of the public and private values. If only the
 * private value is given, it derives the public one. It then builds the public key and, when a
 * private value exists, the private key with the named provider.
 */
package ZenneVia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

class DsaKeyParams extends AbstractKeyParams {

   public BigInteger privateValue = null;
   public BigInteger prime = null;
   public BigInteger subprime = null;
   public BigInteger generator = null;
   public BigInteger publicValue = null;


   public DsaKeyParams() {
      keyType = 2;
   }

   @Override
   public int getBitLength() {
      // Reports 0 bits until prime has been set.
      return prime != null?prime.bitLength():0;
   }

   public void initKeys(String provider) {
      if(prime == null || subprime == null || generator == null) {
         throw new ApiException(280, "DSA key data is missing one or more parameters.");
      }

      if(publicValue == null && privateValue == null) {
          throw new ApiException(280, "DSA key data contained no public or private values.");
      }

      // derive the public value y = g^x mod p when only the private value is known
      if(publicValue == null) {
         // Example: with g=4, x=3 and p=23, y = 4^3 mod 23 = 64 mod 23 = 18.
         publicValue = generator.modPow(privateValue, prime);
      }

      try {
         KeyFactory factory = getKeyFactory("DSA", provider);
         if(publicValue != null) {
            publicKey = factory.generatePublic(new DSAPublicKeySpec(publicValue, prime, subprime, generator));
         }

         if(privateValue != null) {
            privateKey = factory.generatePrivate(new DSAPrivateKeySpec(privateValue, prime, subprime, generator));
         }

      } catch (Exception e) {
         // Any failure while building either key becomes the same error 280, and the original
         // exception is not attached.
         throw new ApiException(280, "Could not validate DSA key data.");
      }
   }
}
