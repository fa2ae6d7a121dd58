/*
 * Builds a CryptoSession from the supported cipher suites and a preference list derived from the
 * context and both option sets.
 */
package ZenneVia;

import java.util.Vector;

final class CryptoSessionFactory extends AbstractCryptoFactory {

   public CryptoSession create() throws Exception {
      CipherSuite[] suites = CipherSuites.getSupported(false);
      Vector preferences = PreferenceBuilder.build(this.context, this.remoteOptions, this.localOptions);
      return new CryptoSession(this.context, suites, preferences);
   }
}
