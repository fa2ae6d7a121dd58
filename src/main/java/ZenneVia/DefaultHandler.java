package ZenneVia;

/**
 * The default document handler.
 */
public class DefaultHandler
  extends DocumentHandlerBase
{

  /**
   * Creates a new handler without a parser.
   */
  public DefaultHandler()
  {
    // No parser is associated; the base class receives null.
    this(null);
  }


  /**
   * Constructor.
   * @param parser the parser to associate with the document handler.
   */
  public DefaultHandler(DocumentParser parser)
  {
    super(parser);
  }

}
