/*
 * Serves result pages from one of two providers: primaryProvider when useSecondary (legacy mode)
 * is on, and fallbackProvider otherwise. It drives paging by setting "CLIENTPAGE=offset:count"
 * query texts on them. The constructor registers this object with both providers and may take the
 * page settings from the fallback's pager, which then locks the setters. getRows may retry on a
 * recoverable error, loads lookup key columns and drops rows whose keys were seen in the checked
 * rows of the previous page.
 */
package RenvaNo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class PagingDataProvider
        implements ResultSource, PageListener {
    private ClientConnection settings;
    /**
     * Select-list names of the lookup key columns used to build row keys; null turns duplicate
     * tracking off.
     */
    private ArrayList<String> lookupColumnNames;
    private AbstractPageProvider primaryProvider;
    private AbstractPageProvider fallbackProvider;
    /**
     * Row keys from the previous getRows call; trackDuplicates compares against them and then
     * replaces them.
     */
    private Hashtable<String, String> seenRows;
    private int pageSize;
    private int offset;
    private int pageLimit;
    private int pagesServed;
    private int duplicateCheckCount;
    private boolean useSecondary;
    /**
     * Set when a ResultPageProvider had no unloaded rows, so that the next getRows applies the
     * cursor.
     */
    private boolean resetPending;
    private boolean initializedFromState;
    private Hashtable<String, SchemaContext> lookupValues;
    private Exception lastException;

    public PagingDataProvider(ClientConnection connection, AbstractPageProvider primary, AbstractPageProvider fallback)
            throws ProtocolException {
        pageLimit = -1;
        pagesServed = 0;
        useSecondary = false;
        initializedFromState = false;
        offset = 0;
        pageSize = -1;
        primaryProvider = primary;
        primaryProvider.registry.register("pageprovider", this);
        fallbackProvider = fallback;
        fallbackProvider.registry.register("pageprovider", this);
        settings = connection;
        seenRows = new Hashtable<String, String>();
        // Defaults to 100 when not set; a value of 0 or less turns duplicate tracking off.
        duplicateCheckCount = StringUtils.toInt(settings.getSetting("DUPLICATECHECKCOUNT"), 100);
        // A pager on the fallback supplies page size, offset and limit and marks the state as
        // restored, after which setPageSize and setLegacyMode throw. A legacy pager moves the
        // cursor at once.
        if (fallback.pager != null) {
            pageSize = fallback.pager.getPageSize();
            offset = fallback.pager.getOffset();
            pageLimit = fallback.pager.getPageLimit();
            initializedFromState = true;
            if (fallback.pager.isLegacy())
                applyPageCursor(fallbackProvider);
        }
    }

    public static int parseClientPage(String s, int sizeOut[])
            throws ProtocolException {
        // Example: "CLIENTPAGE=10:25" returns 10 and stores 25 in sizeOut[0]. A string without the
        // prefix, or without exactly two parts, returns -1.
        if (!s.startsWith("CLIENTPAGE="))
            return -1;
        String parts[] = StringUtils.splitTrimmed(s.substring("CLIENTPAGE=".length(), s.length()), true, ":");
        if (parts.length != 2)
            return -1;
        if (sizeOut != null && sizeOut.length > 0)
            sizeOut[0] = StringUtils.toInt(parts[1], -1);
        return StringUtils.toInt(parts[0], -1);
    }

    public void setPageSize(int size)
            throws ProtocolException {
        if (initializedFromState)
            throw ExceptionConverter.convert(new ErrorInfo("This option can not be changed after the initial setup!"));
        pageSize = size;
    }

    public void setLegacyMode(boolean legacy)
            throws ProtocolException {
        if (initializedFromState)
            throw ExceptionConverter.convert(new ErrorInfo("This feature is no longer supported in this mode."));
        useSecondary = legacy;
    }

    @Override
    public void setPage(String s) {
        if (StringUtils.isEmpty(s))
            return;
        boolean customMode;
        try {
            customMode = initializedFromState && fallbackProvider.pager.isCustomMode();
        } catch (ProtocolException e) {
            throw OperationErrorFactory.wrap(e);
        }
        // A "CUSTOM:" text goes to the fallback without its prefix, and legacy mode passes the raw
        // text to primaryProvider. Otherwise the text is ignored and the fallback's cursor
        // advances.
        if (customMode && StringUtils.startsWithIgnoreCase(s, "CUSTOM:", true))
            fallbackProvider.setQueryText(s.substring("CUSTOM:".length()));
        else if (useSecondary)
            primaryProvider.setQueryText(s);
        else
            applyPageCursor(fallbackProvider);
    }

    @Override
    public void close()
            throws Exception {
        primaryProvider.deactivate();
        primaryProvider.close();
        fallbackProvider.close();
    }

    @Override
    public boolean hasMore()
            throws Exception {
        return useSecondary ? primaryProvider.hasMore() : fallbackProvider.hasMore();
    }

    @Override
    public String getQueryText()
            throws Exception {
        return useSecondary ? primaryProvider.getQueryText() : fallbackProvider.getQueryText();
    }

    @Override
    public List<PropertyBag> getRows()
            throws Exception {
        List<PropertyBag> list;
        try {
            list = useSecondary ? primaryProvider.getRows() : fallbackProvider.getRows();
        } catch (ProtocolException e) {
            // Errors with no cause found by ExceptionConverter are rethrown, and so is every error
            // when ThrowsKeyNotFound is set. Otherwise the read is retried while rows remain, or
            // an empty page is returned and the error kept for getError.
            boolean hasCause = ExceptionConverter.findCause(e) != null;
            if (!hasCause || settings.getBoolean("ThrowsKeyNotFound", false))
                throw e;
            if (hasMore()) {
                list = getRows();
            } else {
                list = new ArrayList<PropertyBag>();
                lastException = e;
            }
        }
        // Lookup columns load on the first non-legacy read; if the source is not a table,
        // lookupValues stays null and the check repeats on the next call.
        if (lookupValues == null && !useSecondary)
            loadLookupColumns();
        if (resetPending) {
            applyPageCursor(useSecondary ? primaryProvider : fallbackProvider);
            resetPending = false;
        }
        trackDuplicates(list);
        return list;
    }

    @Override
    public List<PropertyBag> getSchemaRows()
            throws Exception {
        return useSecondary ? primaryProvider.getSchemaRows() : fallbackProvider.getSchemaRows();
    }

    @Override
    public SchemaContext getSchemaContext()
            throws Exception {
        return useSecondary ? primaryProvider.getSchemaContext() : fallbackProvider.getSchemaContext();
    }

    @Override
    public Exception getError() {
        return lastException;
    }

    private void applyPageCursor(AbstractPageProvider provider) {
        if (provider instanceof ResultPageProvider) {
            ResultPageProvider resultProvider = (ResultPageProvider) provider;
            synchronized (resultProvider) {
                // Example: totalRows 5 with 3 rows loaded advances the page twice; with nothing
                // outstanding the move is deferred through resetPending.
                int i = resultProvider.totalRows - resultProvider.loadedRows.size();
                if (i > 0) {
                    for (int k = 0; k < i; k++)
                        advancePage(provider);

                } else {
                    resetPending = true;
                }
            }
        } else {
            advancePage(provider);
        }
    }

    private void advancePage(AbstractPageProvider provider) {
        // Example: pageSize 25, pageLimit 60 and 50 already served give min(25, 10) = 10, so the
        // query text ends in ":10" and offset grows by 10. A count of 0 or less, as with the
        // initial size of -1, sets nothing.
        int i = pageLimit > 0 ? Math.min(pageSize, pageLimit - pagesServed) : pageSize;
        if (i > 0) {
            provider.setQueryText(StringUtils.format("CLIENTPAGE={0}:{1}", new String[]{
                    offset + "", i + ""
            }));
            offset += i;
            pagesServed += i;
        }
    }

    private void loadLookupColumns()
            throws Exception {
        Node root = fallbackProvider.command.getSource().getRoot();
        if (!(root instanceof FromTable) || settings.isPagingDisabled())
            return;
        if (root != null) {
            lookupValues = settings.getLookupValues(root);
            Enumeration enumeration = lookupValues.keys();
            // Every key field of every lookup table must appear in the select list, and an
            // IdExpression anywhere in it also counts as a match. One missing key clears
            // lookupColumnNames and stops the scan.
            for (boolean proceed = true; enumeration.hasMoreElements() && proceed; ) {
                String s = (String) enumeration.nextElement();
                SchemaContext schema = lookupValues.get(s);
                Vector vector = new Vector();
                for (int j = 0; j < schema.getFieldCount(); j++)
                    if (schema.isKey(j)) {
                        if (lookupColumnNames == null)
                            lookupColumnNames = new ArrayList<String>();
                        vector.add(schema.getFieldName(j));
                    }

                for (int k = 0; k < vector.size(); k++) {
                    boolean found = false;
                    String columnName = (String) vector.get(k);
                    ExpressionList selectList = ((FromTable) root).getSelectList();
                    for (int l = 0; l < selectList.size(); l++) {
                        NamedSchemaElement element = (NamedSchemaElement) selectList.get(l);
                        if (element instanceof IdExpression)
                            found = true;
                        else if (element instanceof ColumnReference && StringUtils.equalsIgnoreCase(columnName, element.getName())) {
                            // With SourceResolvesAliases the column's title replaces the key name,
                            // so row values are read under the alias.
                            if (settings.isEnabled(ConnectionOption.SourceResolvesAliases))
                                vector.setElementAt(element.getTitle(), k);
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        lookupColumnNames = null;
                        proceed = false;
                        break;
                    }
                    lookupColumnNames.add((String) vector.get(k));
                }

            }

        }
    }

    private void trackDuplicates(List<PropertyBag> list)
            throws Exception {
        if (lookupColumnNames == null || list == null || duplicateCheckCount <= 0)
            return;
        Hashtable hashtable = new Hashtable();
        // Only the first and last duplicateCheckCount/2 rows are checked: with a count of 100 and
        // 120 rows, these are rows 0-49 and 70-119. With 30 rows the first loop covers them all
        // and the second does not run. The index steps back after a removal so that the next row
        // is not skipped.
        for (int i = 0; i < list.size() && i < duplicateCheckCount / 2; i++) {
            int n = list.size();
            checkDuplicateRow(list, i, hashtable);
            if (list.size() < n)
                i--;
        }

        int i = duplicateCheckCount / 2;
        if (list.size() >= i)
            i = list.size() - i;
        for (; i < list.size(); i++) {
            int n = list.size();
            checkDuplicateRow(list, i, hashtable);
            if (list.size() < n)
                i--;
        }

        // Only the checked rows of this page are kept, so the next page is compared with them
        // alone.
        seenRows = hashtable;
    }

    private void checkDuplicateRow(List<PropertyBag> list, int i, Hashtable<String, String> hashtable)
            throws Exception {
        PropertyBag row = list.get(i);
        boolean isSchemaRow = StringUtils.toBoolean(row.getValue("@isschema"), false);
        if (isSchemaRow)
            return;
        boolean hasValue = false;
        StringBuilder stringbuilder = new StringBuilder();
        for (int l = 0; l < lookupColumnNames.size(); l++) {
            String value = row.getValue(lookupColumnNames.get(l));
            // Empty values are skipped and the rest are joined without a separator; a row with no
            // values is neither checked nor recorded.
            if (!StringUtils.isEmpty(value)) {
                hasValue = true;
                stringbuilder.append(value);
            }
        }

        if (hasValue) {
            String s = stringbuilder.toString();
            // Duplicates are judged against the previous page's keys, not against earlier rows of
            // this page.
            if (seenRows.containsKey(s)) {
                list.remove(row);
            } else {
                hashtable.put(s, s);
            }
        }
    }
}
