package ZenneVia;

/**
 * The syntax rules SqlWriter profiles use.
 */
public enum SyntaxProfiles {
    // names quoted in brackets: [Sheet 1]
    STANDARD(new SyntaxRules('[', ']'));

    private final SyntaxRules rules;

    SyntaxProfiles(SyntaxRules rules) {
        this.rules = rules;
    }

    public SyntaxRules getRules() {
        return rules;
    }
}
