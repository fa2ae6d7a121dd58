package ZenneVia;

import java.util.Vector;

/** The agreed options: the local ones, in local order, that the remote side offers too. */
final class PreferenceBuilder {
    private PreferenceBuilder() {
    }

    public static Vector<String> build(Object context, Vector<String> remoteOptions, Vector<String> localOptions) {
        Vector<String> agreed = new Vector<>();
        for (String option : localOptions) {
            for (String offered : remoteOptions) {
                if (CodecUtils.textEquals(option, offered) && !agreed.contains(option)) {
                    agreed.add(option);
                }
            }
        }
        return agreed;
    }
}
