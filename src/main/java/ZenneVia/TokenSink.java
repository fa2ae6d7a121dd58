package ZenneVia;

import java.util.ArrayList;

/** The tokens SignatureAlgorithmMapper.tokenize collects. */
public class TokenSink extends ArrayList<String> {
}
