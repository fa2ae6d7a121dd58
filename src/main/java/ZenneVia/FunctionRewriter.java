package ZenneVia;

import java.util.List;

/**
 * Replaces the function calls of a statement (and of its nested queries) that a translator accepts by its
 * translation; the arguments are translated first, and each translator in turn gets what the ones before
 * it gave.
 */
public class FunctionRewriter {
    private final List<FunctionTranslator> translators;

    // tables: the statement's tables as the connection resolved them (which checked that they exist);
    // the translators need nothing more of them
    public FunctionRewriter(List<FunctionTranslator> translators, TableResolution tables) {
        this.translators = translators;
    }

    public void rewrite(Query query) throws Exception {
        new QueryVisitor() {
            @Override
            protected SqlExpression rewriteNode(SqlExpression e) throws Exception {
                SqlExpression result = super.rewriteNode(e);
                for (FunctionTranslator translator : translators) {
                    if (result != null && translator.accepts(result)) {
                        result = translator.translate(result);
                    }
                }
                return result;
            }
        }.visitNode(query.getStatement());
    }
}
