// Stand-in for a crypto provider's digest engine: a JCA MessageDigest handing on to the provider's.
package ZenneVia;

import java.security.MessageDigest;

class DigestEngine extends MessageDigest {
    private final MessageDigest digest;

    DigestEngine(MessageDigest digest) {
        super(digest.getAlgorithm());
        this.digest = digest;
    }

    @Override
    protected void engineUpdate(byte input) {
        this.digest.update(input);
    }

    @Override
    protected void engineUpdate(byte[] input, int offset, int length) {
        this.digest.update(input, offset, length);
    }

    @Override
    protected byte[] engineDigest() {
        return this.digest.digest();
    }

    @Override
    protected void engineReset() {
        this.digest.reset();
    }
}
