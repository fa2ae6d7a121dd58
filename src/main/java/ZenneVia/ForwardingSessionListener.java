/*
 * Implements SessionListener by passing each callback unchanged to an optional wrapped listener.
 * It also owns a SessionEngine that it sets up with fixed defaults when it is built. Each send
 * method does nothing when no listener was supplied. getSetting reads engine configuration by key
 * and turns the checked ApiException into an unchecked RuntimeProtocolException.
 */
package ZenneVia;

public class ForwardingSessionListener implements SessionListener {

   /**
    * The engine receives this adapter as its first constructor argument.
    */
   private SessionEngine engine = null;
   /**
    * May be null; each forwarding method checks it before making the call.
    */
   private SessionListener listener = null;


   public ForwardingSessionListener() {
      this(null);
   }

   public ForwardingSessionListener(SessionListener listener) {
      this(listener, null);
   }

   public ForwardingSessionListener(SessionListener listener, Object user) {
      this.listener = listener;

      // defaults are applied while the engine is flagged as initializing
      try {
         // When no user object is given, the adapter itself is passed as the second argument.
         this.engine = new SessionEngine(this, user == null?this:user);
         // The initializing flag brackets the default setters. It is cleared after the try block,
         // so it ends false whether or not a setter threw.
         this.engine.initializing = true;
         this.engine.setKeepAlive(false);
         this.engine.setRetryCount(0);
         this.engine.setLinger(false);
         this.engine.setLocalPort(0);
         this.engine.setUseIPv6(false);
      } catch (ApiException ignored) {
         ;
      }

      this.engine.initializing = false;
   }

   public String getSetting(String key) {
      try {
         return this.engine.config(key);
      } catch (ApiException e) {
         // Rethrows as an unchecked exception, so callers of getSetting need not declare
         // ApiException.
         throw new RuntimeProtocolException(e);
      }
   }

   /**
    * Each forwarding method passes its arguments through in the same order and returns without
    * effect when listener is null.
    */
   @Override
   public void sendBoolean(String prefix, boolean value) {
      if(this.listener != null) {
         this.listener.sendBoolean(prefix, value);
      }

   }

   @Override
   public void sendBooleanArray(String prefix, boolean[] values) {
      if(this.listener != null) {
         this.listener.sendBooleanArray(prefix, values);
      }

   }

   @Override
   public void sendIndexedString(String prefix, int value, String data) {
      if(this.listener != null) {
         this.listener.sendIndexedString(prefix, value, data);
      }

   }

   @Override
   public void sendIndexedBooleanArray(String prefix, int value, boolean[] values) {
      if(this.listener != null) {
         this.listener.sendIndexedBooleanArray(prefix, value, values);
      }

   }

   @Override
   public void sendNamedString(String prefix, int value, String data) {
      if(this.listener != null) {
         this.listener.sendNamedString(prefix, value, data);
      }

   }

   @Override
   public void sendMessage(String data) {
      if(this.listener != null) {
         this.listener.sendMessage(data);
      }

   }

   @Override
   public void sendIndexedLabel(String prefix, int value, String data) {
      if(this.listener != null) {
         this.listener.sendIndexedLabel(prefix, value, data);
      }

   }

   @Override
   public void sendIndexedPair(String prefix, int value, String key, String data) {
      if(this.listener != null) {
         this.listener.sendIndexedPair(prefix, value, key, data);
      }

   }

   /**
    * All six arguments, including the byte and boolean arrays, are passed on as the same
    * references.
    */
   @Override
   public void sendBytesRecord(String prefix, byte[] data, String key1, String data1, String key2, boolean[] values) {
      if(this.listener != null) {
         this.listener.sendBytesRecord(prefix, data, key1, data1, key2, values);
      }

   }

   @Override
   public void sendTableRecord(String prefix, String key1, String data1, int[] values, String[] keys, String[] values1, String[] keys1) {
      if(this.listener != null) {
         this.listener.sendTableRecord(prefix, key1, data1, values, keys, values1, keys1);
      }

   }

   @Override
   public void sendPair(String key, String data) {
      if(this.listener != null) {
         this.listener.sendPair(key, data);
      }

   }

   @Override
   public void sendNotice(String text) {
      if(this.listener != null) {
         this.listener.sendNotice(text);
      }

   }

   @Override
   public void sendLongBytes(String prefix, long value, byte[] data) {
      if(this.listener != null) {
         this.listener.sendLongBytes(prefix, value, data);
      }

   }
}
