/*
 * Implements SshListener by passing each callback unchanged to an optional wrapped listener. It
 * also owns an SshEngine that it configures with defaults when it is built. With the initializing
 * flag set, the constructor applies keep-alive, local port, auth mode, algorithm lists, an empty
 * user and host, port 22 and a timeout, then clears the flag. getSetting reads engine
 * configuration by key and rethrows ApiException as an unchecked exception.
 */
package ZenneVia;

public class SshSessionAdapter implements SshListener {

   /**
    * Created in the constructor, which passes this adapter as the first argument.
    */
   private SshEngine engine = null;
   /**
    * Optional; when it is null, each send method returns without doing anything.
    */
   private SshListener listener = null;


   public SshSessionAdapter() {
      this(null);
   }

   public SshSessionAdapter(SshListener listener) {
      this(listener, null);
   }

   public SshSessionAdapter(SshListener listener, Object user) {
      this.listener = listener;

      // defaults are applied while the engine is flagged as initializing
      try {
         // Without a user object, the adapter itself is passed as the second argument.
         this.engine = new SshEngine(this, user == null?this:user);
         // The flag is set before any default is applied. It is cleared after the try block, so it
         // ends false even when a setter throws.
         this.engine.initializing = true;
         this.engine.setKeepAlive(false);
         this.engine.setLocalPort(0);
         // The algorithm lists below are set through a cast to SshAlgorithmConfig; only
         // ApiException is caught around them. The comma-separated lists are stored in the order
         // written.
         this.engine.setAuthMode(2);
         ((SshAlgorithmConfig)this.engine).setCompressionAlgorithms("none,zlib");
         ((SshAlgorithmConfig)this.engine).setEncryptionAlgorithms("aes256-ctr,aes192-ctr,aes128-ctr,3des-ctr,aes256-gcm@openssh.com,aes128-gcm@openssh.com,chacha20-poly1305@openssh.com");
         ((SshAlgorithmConfig)this.engine).setExtraAlgorithms("");
         ((SshAlgorithmConfig)this.engine).setKexAlgorithms("curve25519-sha256,curve25519-sha256@libssh.org,diffie-hellman-group-exchange-sha256,diffie-hellman-group14-sha256,diffie-hellman-group16-sha512,diffie-hellman-group18-sha512,ecdh-sha2-nistp256,ecdh-sha2-nistp384,ecdh-sha2-nistp521,diffie-hellman-group-exchange-sha1,diffie-hellman-group14-sha1,diffie-hellman-group1-sha1,gss-group14-sha256,gss-group16-sha512,gss-nistp256-sha256,gss-curve25519-sha256,gss-group14-sha1,gss-gex-sha1");
         ((SshAlgorithmConfig)this.engine).setMacAlgorithms("hmac-sha2-256,hmac-sha2-512,hmac-sha1,hmac-md5,hmac-ripemd160,hmac-sha1-96,hmac-md5-96,hmac-sha2-256-96,hmac-sha2-512-96,hmac-ripemd160-96,hmac-sha2-256-etm@openssh.com,hmac-sha2-512-etm@openssh.com,hmac-sha2-256-96-etm@openssh.com,hmac-sha2-512-96-etm@openssh.com,umac-64@openssh.com,umac-64-etm@openssh.com,umac-128@openssh.com,umac-128-etm@openssh.com");
         // User and host both start as empty strings, and the port starts at 22.
         this.engine.setUser("");
         this.engine.setPort(22);
         ((SshAlgorithmConfig)this.engine).setHostKeyAlgorithms("ssh-ed25519,ecdsa-sha2-nistp256,ecdsa-sha2-nistp384,ecdsa-sha2-nistp521,rsa-sha2-256,rsa-sha2-512,ssh-rsa,ssh-ed448,ssh-dss,x509v3-sign-rsa,x509v3-sign-dss");
         this.engine.setHost("");
         this.engine.setTimeout(60);
      } catch (ApiException ignored) {
         // An ApiException from one setter skips every setter after it, leaving those defaults
         // unset.
         ;
      }

      this.engine.initializing = false;
   }

   /**
    * Reads one configuration value from the engine by its key.
    */
   public String getSetting(String key) {
      try {
         return this.engine.config(key);
      } catch (ApiException e) {
         // Rethrows unchecked, so callers of getSetting need not declare ApiException.
         throw new RuntimeProtocolException(e);
      }
   }

   /**
    * Each send method passes its arguments through in the same order and returns without effect
    * when listener is null.
    */
   @Override
   public void sendCodedMessage(int code, String arg) {
      if(this.listener != null) {
         this.listener.sendCodedMessage(code, arg);
      }

   }

   @Override
   public void sendIndexedMessage(String prefix, int value, String data) {
      if(this.listener != null) {
         this.listener.sendIndexedMessage(prefix, value, data);
      }

   }

   /**
    * One of two sendWarning overloads; this one takes a code and an argument and forwards to the
    * matching overload.
    */
   @Override
   public void sendWarning(int code, String arg) {
      if(this.listener != null) {
         this.listener.sendWarning(code, arg);
      }

   }

   @Override
   public void sendCodedNotice(int code, String arg) {
      if(this.listener != null) {
         this.listener.sendCodedNotice(code, arg);
      }

   }

   @Override
   public void sendTriplet(int code, String arg1, String arg2) {
      if(this.listener != null) {
         this.listener.sendTriplet(code, arg1, arg2);
      }

   }

   @Override
   public void sendText(String message) {
      if(this.listener != null) {
         this.listener.sendText(message);
      }

   }

   @Override
   public void sendBytesFlag(String prefix, byte[] data, boolean flag) {
      if(this.listener != null) {
         this.listener.sendBytesFlag(prefix, data, flag);
      }

   }

   @Override
   public void sendDebug(String data) {
      if(this.listener != null) {
         this.listener.sendDebug(data);
      }

   }

   /**
    * The message-only sendWarning overload forwards to the message-only overload on the wrapped
    * listener.
    */
   @Override
   public void sendWarning(String message) {
      if(this.listener != null) {
         this.listener.sendWarning(message);
      }

   }

   @Override
   public void sendBytesArrays(String prefix1, String prefix2, byte[] data1, boolean[] values) {
      if(this.listener != null) {
         this.listener.sendBytesArrays(prefix1, prefix2, data1, values);
      }

   }

   @Override
   public void sendError(String message) {
      if(this.listener != null) {
         this.listener.sendError(message);
      }

   }

   /**
    * Forwards to sendBytesArraysAlt, not to sendBytesArrays, even though both take the same
    * parameter types.
    */
   @Override
   public void sendBytesArraysAlt(String prefix1, String prefix2, byte[] data1, boolean[] values) {
      if(this.listener != null) {
         this.listener.sendBytesArraysAlt(prefix1, prefix2, data1, values);
      }

   }

   @Override
   public void sendNamedBytes(String prefix, String arg, byte[] data) {
      if(this.listener != null) {
         this.listener.sendNamedBytes(prefix, arg, data);
      }

   }

   @Override
   public void sendList(String[] values) {
      if(this.listener != null) {
         this.listener.sendList(values);
      }

   }

   @Override
   public void sendStringList(String prefix1, String prefix2, String suffix, String[] values, boolean flag) {
      if(this.listener != null) {
         this.listener.sendStringList(prefix1, prefix2, suffix, values, flag);
      }

   }

   /**
    * All seven arguments are passed on, with the array arguments passed as the same references.
    */
   @Override
   public void sendRecord(byte[] data, String key1, String data1, String key2, String data2, String key3, boolean[] values) {
      if(this.listener != null) {
         this.listener.sendRecord(data, key1, data1, key2, data2, key3, values);
      }

   }

   @Override
   public void sendFinal(String message) {
      if(this.listener != null) {
         this.listener.sendFinal(message);
      }

   }
}
