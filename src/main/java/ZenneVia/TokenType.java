package ZenneVia;

/**
 * The kinds of token the SQL tokenizer produces.
 */
public enum TokenType {
    // a name or keyword: Sheet_X, SELECT, @p, @@SESSION, #tmp
    Identifier,
    // a quoted name: [x], "x" or `x`
    QuotedIdentifier,
    // a string literal 'x'
    Str,
    Number,
    // (
    Open,
    // )
    Close,
    // a symbol: , . ; = <> <= >= != < > + - * / % || ? { }
    Operator,
    // a MySQL executable comment /*! ... */, text without the delimiters
    Comment,
    // the end of the text
    End
}
