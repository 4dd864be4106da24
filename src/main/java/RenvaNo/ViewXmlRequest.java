/*
 * Sends a request whose JSON body holds the aggregation builder's view XML under
 * parameters/ViewXml and invokes it with /json/Row as the row path and this object as the result
 * processor. For each result, processResult copies each value found under an alias-table key into
 * the entry named by that key's mapped value, then completes the row.
 */
package RenvaNo;

import java.util.Enumeration;
import java.util.Hashtable;

public class ViewXmlRequest extends SharepointRequest implements ServiceHandler, ResultProcessor {

  private final AggregationViewBuilder connection;
  private final String viewName;

  public ViewXmlRequest(AggregationViewBuilder connection, String viewName) {
    this.connection = connection;
    this.viewName = viewName;
  }

  @Override
  public void execute(RequestContext request) throws ServiceException {

    // send runs first with the view name; only after it does the body on client get replaced and
    // serialized.
    send(request, viewName);

    String json = buildParameterXml();
    String require = "/json/Row";

    client.setBody(json);
    String request1 = new SoapClient().serialize(client);

    SoapInvoker inv = new SoapInvoker(request);
    inv.setResultProcessor(this);
    inv.invoke(request1, require);

  }

  private String buildParameterXml() throws ServiceException {
    JsonBuilder json = new JsonBuilder();
    json.add("/json/parameters/ViewXml", connection.toXml(), JsonType.STRING);

    return json.toString();
  }

  @Override
  public String getBody() {
    return "";
  }

  @Override
  public void processResult(RequestContext request) throws ServiceException {
    RequestBody body = request.getRequest();
     Hashtable hashTable = connection.getAliases();
     Enumeration enumeration = StringUtils.keys(hashTable);
     while (enumeration.hasMoreElements()) {
       String name = (String) enumeration.nextElement();
       String value = (String) hashTable.get(name);


       String str1 = body.get(name);
       // Missing values, and values that are blank after trimming, are skipped, so the mapped
       // entry keeps whatever it already held.
       if (str1 != null) {
         str1 = StringUtils.trim(str1);
         if (!StringUtils.isNullOrEmpty(str1)) {
           body.set(value, str1);
         }
       }
     }

     request.complete();
  }
}
