// Stand-in for the TLS engine's cipher suite: its standard name.
package ZenneVia;

class CipherSuite {
    final String name;

    CipherSuite(String name) {
        this.name = name;
    }
}
