/*
 * Supplies character-set details for one statement, read from the session variables held by the
 * response locator, and hands back the request, locator, options and revision it was built with.
 * The result and flag lookups prefer the results character set and fall back to the connection
 * one.
 */
package RenvaNo;

import java.nio.charset.Charset;

final class EncodedTextContext
  extends CounterEncodingBase
{
  private final AbstractByteSink owner;
  private final StatementRequest request;
  private final EncodingLocator response;
  private final RevisionInfo session;
  
  /**
   * The base class is given the settings of the request's session along with the keyword and
   * selector.
   */
  public EncodedTextContext(StatementRequest request, EncodingLocator response, String keyword, ValueSelector selector, AbstractByteSink options, RevisionInfo revision)
  {
    super(request.session.getSettings(), keyword, selector);
    
    this.request = request;
    this.response = response;
    owner = options;
    session = revision;
  }
  

  @Override
  public int getLength()
  {
    // This uses the client character set, not the results one, and falls back to 8 when the name
    // is unknown or missing.
    String clientXcode = response.variables.get(SessionVariables.characterSetClient);
    CharsetInfo defValue = CharsetInfo.lookup(clientXcode);
    if (defValue == null)
    {
      return 8;
    }
    
    return defValue.getId();
  }
  
  @Override
  public Charset getCharset()
  {
    // A null or empty results setting falls through to the connection setting; for example, an
    // empty results value and a known connection name give that connection charset.
    String resultXcode = response.variables.get(SessionVariables.characterSetResults);
    if (StringUtils.isNullOrEmpty(resultXcode)) {
      resultXcode = response.variables.get(SessionVariables.characterSetConnection);
    }
    CharsetInfo charsetHelper = CharsetInfo.lookup(resultXcode);
    if (charsetHelper != null)
    {
      return charsetHelper.toCharset();
    }
    
    // When neither name resolves, the library default charset is returned.
    return CharsetInfo.defaultCharset;
  }
  
  @Override
  public int getFlags()
  {
    String resultXcode = response.variables.get(SessionVariables.characterSetResults);
    if (StringUtils.isNullOrEmpty(resultXcode)) {
      resultXcode = response.variables.get(SessionVariables.characterSetConnection);
    }
    CharsetInfo charsetHelper = CharsetInfo.lookup(resultXcode);
    if (charsetHelper != null)
    {
      return charsetHelper.getId();
    }
    // This uses the same lookup order as getCharset, but returns the charset id, or 8 when nothing
    // resolves.
    return 8;
  }
  
  @Override
  public AbstractByteSink getOptions()
  {
    return owner;
  }
  
  @Override
  public StatementRequest getSelector() {
    return request;
  }
  
  @Override
  public EncodingLocator getLocator() {
    return response;
  }
  
  @Override
  public RevisionInfo getRevision() {
    return session;
  }
}
