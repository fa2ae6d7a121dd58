/*
 * Wraps a HashEngine, passing itself to the engine as its event target. By default it is also the
 * engine's sync object. The constructor applies fixed defaults, and every setter forwards to the
 * engine, rethrowing its ApiException as an unchecked RuntimeProtocolException. Digests come from
 * getDigest or digestString after the algorithm, key, IV and input have been set. Engine messages
 * and progress are passed on to an optional listener.
 */
package ZenneVia;

public class HashAlgorithmWrapper implements HashListener {
    private HashEngine engine = null;
    private HashListener listener = null;

    public HashAlgorithmWrapper() {
        this(null);
    }

    public HashAlgorithmWrapper(HashListener listener) {
        this(listener, null);
    }

    public HashAlgorithmWrapper(HashListener listener, Object syncinfo) {
        this.listener = listener;
        try {
            // When no sync object is given, the wrapper itself is used.
            engine = new HashEngine(this, syncinfo != null ? syncinfo : this);

            // the engine is told that its defaults are being set up
            engine.inConstructor = true;

            // Defaults are non-strict mode, SHA256, enabled, empty text, and empty input and IV.
            engine.setStrictMode(false);
            engine.setAlgorithm(2);            // SHA256
            engine.setEnabled(true);
            engine.setText("");
            engine.setInputData(new byte[0]);
            engine.setIv(new byte[0]);

        } catch (ApiException ex) {
        }
        // Cleared after the catch, so the flag is reset even if a default setter raised
        // ApiException, which is ignored and skips the remaining defaults.
        engine.inConstructor = false;

    }

    public void setAlgorithm(int algorithm) {
        try {
            engine.setAlgorithm(algorithm);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    /**
     * Matching ignores case, so "hmacsha256" selects 13. A null or unknown name raises
     * ApiException, which is rethrown as RuntimeProtocolException.
     */
    public void setAlgorithmName(String algorithmName) {
        try {
            if (algorithmName == null) {
                throw new ApiException("The Enum string value can't be null.");
            } else if (algorithmName.equalsIgnoreCase("SHA1")) {
                setAlgorithm(0);
            } else if (algorithmName.equalsIgnoreCase("SHA224")) {
                setAlgorithm(1);
            } else if (algorithmName.equalsIgnoreCase("SHA256")) {
                setAlgorithm(2);
            } else if (algorithmName.equalsIgnoreCase("SHA384")) {
                setAlgorithm(3);
            } else if (algorithmName.equalsIgnoreCase("SHA512")) {
                setAlgorithm(4);
            } else if (algorithmName.equalsIgnoreCase("MD2")) {
                setAlgorithm(5);
            } else if (algorithmName.equalsIgnoreCase("MD4")) {
                setAlgorithm(6);
            } else if (algorithmName.equalsIgnoreCase("MD5")) {
                setAlgorithm(7);
            } else if (algorithmName.equalsIgnoreCase("RIPEMD160")) {
                setAlgorithm(8);
            } else if (algorithmName.equalsIgnoreCase("MD5SHA1")) {
                setAlgorithm(9);
            } else if (algorithmName.equalsIgnoreCase("HMACMD5")) {
                setAlgorithm(10);
            } else if (algorithmName.equalsIgnoreCase("HMACSHA1")) {
                setAlgorithm(11);
            } else if (algorithmName.equalsIgnoreCase("HMACSHA224")) {
                setAlgorithm(12);
            } else if (algorithmName.equalsIgnoreCase("HMACSHA256")) {
                setAlgorithm(13);
            } else if (algorithmName.equalsIgnoreCase("HMACSHA384")) {
                setAlgorithm(14);
            } else if (algorithmName.equalsIgnoreCase("HMACSHA512")) {
                setAlgorithm(15);
            } else if (algorithmName.equalsIgnoreCase("HMACRIPEMD160")) {
                setAlgorithm(16);
            } else if (algorithmName.equalsIgnoreCase("SHA3_224")) {
                setAlgorithm(17);
            } else if (algorithmName.equalsIgnoreCase("SHA3_256")) {
                setAlgorithm(18);
            } else if (algorithmName.equalsIgnoreCase("SHA3_384")) {
                setAlgorithm(19);
            } else if (algorithmName.equalsIgnoreCase("SHA3_512")) {
                setAlgorithm(20);
            } else if (algorithmName.equalsIgnoreCase("SHA512_224")) {
                setAlgorithm(21);
            } else if (algorithmName.equalsIgnoreCase("SHA512_256")) {
                setAlgorithm(22);
            } else {
                throw new ApiException("The Enum string value '" + algorithmName + "' is invalid.");
            }
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }

    }

    public void setEnabled(boolean newValue) {
        try {
            engine.setEnabled(newValue);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public byte[] getDigest() {
        return engine.getDigest();
    }

    public void setKey(byte[] newValue) {
        try {
            // The array is cloned so that later changes by the caller don't reach the engine; null
            // is passed through.
            engine.setKey(newValue != null ? newValue.clone() : null);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void update(byte[] byteBuffer, int offset, int count) {
        try {
            // Hands the engine a copy of count bytes starting at offset as its input data.
            engine.setInputData(CodecUtils.copyOf(byteBuffer, offset, count));
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void updateString(String strData) {
        try {
            // The string is turned into bytes using the engine's current encoding, so a changed
            // encoding changes the digest.
            engine.setInputData(CodecUtils.getBytes(strData, engine.getEncoding()));
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void setIv(byte[] newValue) {
        try {
            engine.setIv(newValue != null ? newValue.clone() : null);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public void reset() {
        try {
            engine.reset();
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    public String digestString(String strData) {
        try {
            return engine.digestString(strData);
        } catch (ApiException e) {
            throw new RuntimeProtocolException(e);
        }
    }

    @Override
    public void onMessage(int msgType, String bstrMessage) {
        // Events are dropped when the wrapper was built without a listener.
        if (listener != null) {
            listener.onMessage(msgType, bstrMessage);
        }
    }

    @Override
    public void onProgress(long nBytesSoFar, int nExpectedTotalBytes) {
        if (listener != null) {
            listener.onProgress(nBytesSoFar, nExpectedTotalBytes);
        }
    }
}
