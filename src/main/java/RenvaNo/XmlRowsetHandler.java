/*
 * Turns streamed XML response text into rows by configuring an XmlRowsetParser from request
 * parameters and properties and then feeding it the response. initRepeatReader must run first,
 * because it creates the parser that the content-type and character callbacks use, and it calls
 * prepare once the parser is configured. flushRepeatReader ends the parse with finish.
 */
package RenvaNo;

import java.util.Hashtable;

public class XmlRowsetHandler extends HttpOperationHandler {
    XmlRowsetParser rowsetBuilder;

    public XmlRowsetHandler() {
    }

    @Override
    protected void initRepeatReader(RequestContext command) throws ServiceException {
        this.rowsetBuilder = new XmlRowsetParser(command);
        String rowRepeatElement = command.getParameter("rowRepeatElement");
        // Each path parameter is applied only when it is non-empty; an absent one leaves the
        // parser untouched by this step.
        if (!StringUtils.isEmpty(rowRepeatElement)) {
            this.rowsetBuilder.setRowRepeatElement(rowRepeatElement);
        }

        String columnNamePath = command.getParameter("columnNamePath");
        if (!StringUtils.isEmpty(columnNamePath)) {
            this.rowsetBuilder.setColumnNamePath(columnNamePath);
        }

        String columnValuePath = command.getParameter("columnValuePath");
        if (!StringUtils.isEmpty(columnValuePath)) {
            this.rowsetBuilder.setColumnValuePath(columnValuePath);
        }

        Hashtable elementPaths = this.readElementMappings(command.getProperties());
        // Each map is applied only when it holds at least one pair.
        if (elementPaths.size() > 0) {
            this.rowsetBuilder.setElementMap(elementPaths);
        }

        Hashtable columnAliases = this.readColumnAliases(command.getProperties());
        if (columnAliases.size() > 0) {
            this.rowsetBuilder.setColumnAliases(columnAliases);
        }

        // prepare is called last, after every setting above has been applied.
        this.rowsetBuilder.prepare();
    }

    private Hashtable readColumnAliases(PropertyBag props) throws ServiceException {
        Hashtable mapping = new Hashtable();
        // Names and aliases pair up by index, and the shorter list sets the count: three names
        // with two aliases give two entries and drop the third name. A repeated name keeps the
        // last alias, and a null name or alias would make Hashtable.put throw.
        int numMappings = Math.min(props.count("rowcolumnmap:name"), props.count("rowcolumnmap:alias"));

        for(int i = 0; i < numMappings; ++i) {
            mapping.put(props.get("rowcolumnmap:name", i), props.get("rowcolumnmap:alias", i));
        }

        return mapping;
    }

    private Hashtable readElementMappings(PropertyBag props) throws ServiceException {
        Hashtable mapping = new Hashtable();
        // Pairs the same way as the aliases, with element paths as keys and names as values.
        int numMappings = Math.min(props.count("elementmap:path"), props.count("elementmap:name"));

        for(int i = 0; i < numMappings; ++i) {
            mapping.put(props.get("elementmap:path", i), props.get("elementmap:name", i));
        }

        return mapping;
    }

    @Override
    protected void flushRepeatReader() throws ServiceException {
        this.rowsetBuilder.finish();
    }

    @Override
    public void onKeyValue(String key, String value) {
        // Only the content-type key, matched without regard to case, reaches the parser; other
        // keys are ignored.
        if (StringUtils.equalsIgnoreCase(key, "content-type")) {
            this.rowsetBuilder.setContentType(value);
        }

    }

    @Override
    public void onCharacters(char[] chars, int start, int length) throws Exception {
        // Characters pass straight through, so each chunk reaches the parser in the order it
        // arrives.
        this.rowsetBuilder.characters(chars, start, length);
    }
}
