/*
 * Adds MySQL-specific parsing and SQL output to SqlDialect. parseCustomExpression recognises @@
 * system variables and POSITION(x IN expr). parseStatement dispatches statements on their leading
 * keyword, and toSql renders three database and user statement types with dedicated visitors
 * before falling back to the base class. When input does not match, the parsers either consume
 * nothing or restore the saved tokenizer position, then return null.
 */
package ZenneVia;

public final class MysqlDialect extends SqlDialect {

  /**
   * Created lazily on the first getInstance call and reused afterwards; the POSITION branch also
   * uses it for the context of its nested expression.
   */
  private static MysqlDialect instance = null;

  public static SqlDialect getInstance() {
    if( instance == null ) {
      instance = new MysqlDialect();
    }
    return instance;
  }

  @Override
  public SqlExpression parseCustomExpression(SqlTokenizer pParser) throws Exception {
    Token aToken = pParser.current();
    String aValue = aToken.text;
    // Example: the tokens @@SESSION . sql_mode give MYSQL_SYSTEM_VARIABLE('sql_mode', 'SESSION')
    // aliased @@SESSION.sql_mode, while @@max_connections gives ('max_connections', 'GLOBAL')
    // aliased @@max_connections.
    if( aToken.isName() && aValue.startsWith( "@@" ) ) {
      pParser.next();
      // An unqualified variable defaults to the GLOBAL scope.
      String aSource = "GLOBAL";
      String aAlias = aToken.text;
      if( aToken.is( "@@SESSION" ) || aToken.is( "@@GLOBAL" ) ) {
        aSource = aValue.substring( 2 );
        pParser.expect( Token.PERIOD.text );
        aValue = pParser.next().text;
        aAlias = aAlias + "." + aValue;
      } else {
        aValue = aValue.substring( 2 );
      }
      ArgList aParameters = new ArgList();
      aParameters.add( new SqlLiteral( DataType.STRING, aValue ) );
      aParameters.add( new SqlLiteral( DataType.STRING, aSource ) );
      return new FunctionCall( "MYSQL_SYSTEM_VARIABLE", aAlias, aParameters );
    } else if( aToken.is( "POSITION" ) && aToken.type == TokenType.Identifier ) {
      // Saved before any token is consumed; each mismatch below rewinds here and returns null.
      int aMarker = pParser.getPosition();
      SqlLiteral aLiteral;
      ArgList aParameters = new ArgList();
      pParser.next();
      if( pParser.current().type != TokenType.Open ) {
        pParser.setPosition(aMarker);
        return null;
      }
      pParser.next();
      Token aToken2 = pParser.current();
      // Only a string or numeric literal is accepted as the searched value; any other token, such
      // as a column name, rejects the whole construct.
      if( aToken2.type == TokenType.Str ) {
        aLiteral = new SqlLiteral(DataType.STRING, aToken2.text);
      } else if(aToken2.type == TokenType.Number) {
        aLiteral = new SqlLiteral(DataType.NUMBER, aToken2.text);
      } else {
        pParser.setPosition(aMarker);
        return null;
      }
      aParameters.add(aLiteral);
      pParser.next();
      Token aToken3 = pParser.current();
      if( aToken3.is( "IN" ) && aToken3.type == TokenType.Identifier ) {
        pParser.next();
        // Everything after IN is parsed as a full expression with this dialect, and it must be
        // followed by a closing parenthesis.
        SqlExpression aExpr1 = ExpressionParser.parse( pParser, new DialectContext( getInstance() ));
        aParameters.add( aExpr1 );
        if(pParser.current().type != TokenType.Close) {
          pParser.setPosition( aMarker );
          return null;
        }
        pParser.next();
        // The call is named by the keyword token's text, so POSITION('a' IN s) yields that name
        // with arguments 'a' and s.
        return new FunctionCall( aValue, aParameters);
      }
      // Reached when IN is missing after the literal; execution falls through to return null.
      pParser.setPosition( aMarker );
    }
    return null;
  }

  @Override
  public QueryNode parseStatement(SqlTokenizer pParser) throws Exception {
    QueryNode node = null;

    Token aToken = pParser.current();

    if( aToken.text.startsWith("@")) {
      node = new LimitClause( pParser, this );
    } else if( aToken.is("SHOW") ) {
      node = new ShowStatement( pParser, this );
    } else if( aToken.is("DESCRIBE") || aToken.is("DESC") || aToken.is("EXPLAIN") ) {
      node = new DescribeStatement( pParser, this );
    } else if( aToken.is("SET") ) {
      node = new SetStatement( pParser, this );
    } else if( aToken.is("USE") ) {
      node = new UseStatement( pParser, this );
    } else if( aToken.is("HELP") ) {
      node = new TreeNodeCopy( pParser, this );
    } else if( aToken.is("CREATE") ) {
      // The token after CREATE is peeked and the position rewound. Only CREATE USER and CREATE
      // DATABASE are parsed here, with expect consuming CREATE before the statement reads the
      // rest. Any other CREATE leaves node null and the tokenizer where it started.
      int aPosition = pParser.getPosition();
      pParser.next();
      Token aToken2 = pParser.current();
      if( aToken2.is("USER") ) {
        pParser.setPosition(aPosition);
        pParser.expect( "CREATE" );
        node = new CreateUserStatement( pParser );
      } else if( aToken2.is("DATABASE") ) {
        pParser.setPosition(aPosition);
        pParser.expect( "CREATE" );
        node = new CreateDatabaseStatement( pParser );
      } else {
        pParser.setPosition(aPosition);
      }
    } else if( aToken.is("DROP") ) {
      // Same peek-and-rewind pattern; DROP DATABASE and DROP USER share one statement type.
      int aPosition = pParser.getPosition();
      pParser.next();
      Token aToken2 = pParser.current();
      if ( aToken2.is( "DATABASE" ) || aToken2.is( "USER" ) ) {
        pParser.setPosition( aPosition );
        pParser.expect( "DROP" );
        node = new DropStatement( pParser );
      } else {
        pParser.setPosition( aPosition );
      }
    } else if( aToken.is("ALTER") ) {
      int aPosition = pParser.getPosition();
      pParser.next();
      Token aToken2 = pParser.current();
      // ALTER DATABASE and ALTER USER both build a CreateDatabaseUserStatement, which toSql
      // renders with the AlterDatabaseStatement visitor.
      if ( aToken2.is( "DATABASE" ) || aToken2.is( "USER" ) ) {
        pParser.setPosition( aPosition );
        pParser.expect( "ALTER" );
        node = new CreateDatabaseUserStatement( pParser );
      } else {
        pParser.setPosition( aPosition );
      }
    } else if( aToken.is("GRANT") ) {
      // Here the keyword is consumed before the statement object parses the rest.
      pParser.next( );
      node = new GrantClause( pParser );
    } else if( aToken.is("REVOKE") ) {
      pParser.next( );
      node = new RevokeStatement( pParser );
    } else if( isComment( aToken ) ) {
      // Only comment tokens whose text starts with ! reach this branch (see isComment).
      node = new CommentStatement( pParser.next().text );
    } else if( aToken.is("LOCK") || aToken.is("COMMIT") || aToken.is("ROLLBACK") || aToken.is("UNLOCK") || aToken.is("BEGIN") || aToken.is("END")) {
      pParser.next();
      node = new TransactionStatement( pParser, this );
    } else if( aToken.is("START") ) {
      pParser.next( ); // START
      pParser.next( ); // TRANSACTION
      node = new TransactionStatement( pParser, this );
    } else if( aToken.is("UPDATE") ) {
      node = new UpdateStatement( pParser, this );
      // Checked after the statement has parsed: if parsing stops at LIMIT, the whole statement is
      // rejected with an error instead of dropping the limit.
      if( pParser.current().is("LIMIT") ) {
        throw SqlExceptions.create( new SqlMessage( MessageFormatter.format( "The LIMIT clause for UPDATE is not supported." ) ) );
      }
    } else if( aToken.is("DELETE") ) {
      node = new DeleteStatement( pParser, this );
      if( pParser.current().is("LIMIT") ) {
        throw SqlExceptions.create( new SqlMessage( MessageFormatter.format( "The LIMIT clause for DELETE is not supported." ) ) );
      }
    }

    // Null when the leading token matches no branch, or when CREATE, DROP or ALTER is followed by
    // anything but USER or DATABASE.
    return node;
  }

  @Override
  public String toSql(QueryNode query) throws Exception {
    String aResults = null;
    // Each of these types gets its own visitor, which walks the node and collects the SQL text;
    // any other node uses the base dialect.
    if(query instanceof CreateDatabaseStatement) {
      CreateDatabaseSql aVisitor = new CreateDatabaseSql();
      aVisitor.visit(query);
      aResults = aVisitor.getSql();
    } else if(query instanceof CreateUserStatement) {
      CreateUserSql aVisitor = new CreateUserSql();
      aVisitor.visit(query);
      aResults = aVisitor.getSql();
    } else if(query instanceof CreateDatabaseUserStatement) {
      AlterDatabaseStatement aVisitor = new AlterDatabaseStatement();
      aVisitor.visit(query);
      aResults = aVisitor.getSql();
    } else {
      aResults = super.toSql(query);
    }
    return aResults;
  }

  private boolean isComment(Token pToken) {
    return pToken.type == TokenType.Comment && pToken.text.startsWith("!");
  }
}
