package RenvaNo;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.Test;

public class ScriptEngineTest {
    // outputs rows n=1..[count]
    public static class Rows implements Describable {
        public void execute(RequestContext context) {
            for (int i = 1; i <= Integer.parseInt(context.getInput("count")); i++)
                context.addRow().set("n", String.valueOf(i));
            context.commitRow();
        }
    }

    public static class Fail implements Describable {
        public void execute(RequestContext context) {
            throw new ServiceException("404", "not found");
        }
    }

    private static List<PropertyBag> run(String body, Hashtable options) {
        return runScript("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\n" + body + "\n</api:script>", options);
    }

    private static List<PropertyBag> runScript(String script, Hashtable options) {
        Hashtable<String, Class> classes = new Hashtable<String, Class>();
        classes.put("Test.Rows", Rows.class);
        classes.put("Test.Fail", Fail.class);
        RequestContext context = new EngineProcessor(null, null, new OperationRegistry(classes), 0).createContext();
        ResultCollector result = new ResultCollector();
        RequestParameters p = context.getParameters();
        p.setCallback(new ProgressCallback(result));
        RequestOptions.apply(p, options);
        ObjectReader reader = new ObjectReader(null);
        reader.load(null, "t.rsb", script);
        reader.execute(p);
        return result.getResults();
    }

    private static List<PropertyBag> run(String body) {
        return run(body, new Hashtable());
    }

    private static ServiceException error(String body) {
        try {
            run(body);
        } catch (ServiceException e) {
            return e;
        }
        throw new AssertionError("no error");
    }

    @Test
    public void setCheckAndEqualsDecideWhatIsPushed() {
        List<PropertyBag> rows = run("<api:set attr='a' value='x'/><api:set attr='b' value='[a]-\\[y]'/>"
                + "<api:check attr='a'><api:set attr='checked' value='yes'/></api:check>"
                + "<api:check attr='none'><api:set attr='bad' value='1'/></api:check>"
                + "<api:equals attr='a' value='X' case='ignore'><api:set attr='eq' value='1'/></api:equals>"
                + "<api:equals attr='a' value='X'><api:set attr='bad' value='2'/></api:equals><api:push/>");
        assertEquals(1, rows.size());
        PropertyBag row = rows.get(0);
        assertEquals("x-[y]", row.get("b"));
        assertEquals("yes", row.get("checked"));
        assertEquals("1", row.get("eq"));
        assertNull(row.get("bad"));
    }

    @Test
    public void callRunsTheRegisteredOperationAndItsBodyPerRow() {
        List<PropertyBag> rows = run("<api:set attr='count' value='3'/><api:call op='test.rows' out='r'>"
                + "<api:equals attr='n' value='2'><api:continue/></api:equals>"
                + "<api:set attr='label' value='[r.n]/[count]'/><api:push/></api:call>");
        assertEquals(2, rows.size());
        assertEquals("1/3", rows.get(0).get("label"));
        assertEquals("3/3", rows.get(1).get("label"));
        assertEquals("Unknown operation 'nope'.", error("<api:call op='nope'/>").getMessage());
    }

    @Test
    public void catchHandlesTheErrorsWhoseCodeItMatches() {
        List<PropertyBag> rows = run("<api:try><api:call op='Test.Fail'/>"
                + "<api:catch code='500'><api:set attr='c' value='wrong'/><api:push/></api:catch>"
                + "<api:catch code='4*'><api:set attr='c' value='[_code]: [_message]'/><api:push/></api:catch></api:try>");
        assertEquals(1, rows.size());
        assertEquals("404: not found", rows.get(0).get("c"));
        assertEquals("404", error("<api:try><api:call op='Test.Fail'/><api:catch code='500'/></api:try>").getCode());
    }

    @Test
    public void infoDeclaresInputsAndIsOutputOnRequest() {
        String info = "<api:info title='T' other:x='1'><attr name='ID' key='true'/><input name='list' default='Docs'/>"
                + "<input name='site' required='true'/></api:info><api:set attr='ran' value='1'/><api:push/>";
        Hashtable options = new Hashtable();
        options.put("@info", "1");
        List<PropertyBag> rows = run(info, options);
        assertEquals(4, rows.size());
        assertEquals("T", rows.get(0).get("title"));
        assertEquals("1", rows.get(0).get("other:x"));
        assertEquals("attr", rows.get(1).get("rsb:element"));
        assertEquals("true", rows.get(1).get("key"));
        assertEquals("site", rows.get(3).get("name"));

        assertEquals("The input 'site' is required.", error(info).getMessage());
        options = new Hashtable();
        options.put("site", "s1");
        PropertyBag row = run(info, options).get(0);
        assertEquals("Docs", row.get("list"));
        assertEquals("1", row.get("ran"));
    }

    @Test
    public void errorsReportTheirElementAndPosition() {
        ServiceException e = error("<api:set attr='a' value='1'/>\n  <api:call op='Test.Fail'/>");
        assertEquals("not found", e.getMessage());
        assertEquals("at api:call (t.rsb line 3, column 3)", e.getDetails());

        e = error("<api:set attr='a' valu='1'/>");
        assertTrue(e instanceof ScriptParseException);
        assertEquals("Unknown attribute valu.", e.getMessage());
        assertEquals("at api:set (t.rsb line 2, column 1)", e.getDetails());

        assertEquals("at t.rsb line 3, column 3", error("<api:push>").getDetails());
        assertEquals("api:catch is not allowed as a child of api:check.",
                error("<api:check attr='a'><api:catch/></api:check>").getMessage());
    }

    @Test
    public void embeddedCatalogGivesAnInfoScriptPerDefinition() {
        assertTrue(SchemaCatalog.isRegistered("rest"));
        assertFalse(SchemaCatalog.isRegistered("Other"));
        SchemaCatalog soap = SchemaCatalog.forSchema("SOAP");
        assertTrue(Arrays.asList(soap.getScriptNames()).contains("Views.rsd"));
        assertNull(soap.getScript("AllLists.rsd"));
        Hashtable options = new Hashtable();
        options.put("@info", "1");
        PropertyBag info = runScript(soap.getScript("views.rsd"), options).get(0);
        assertEquals("Views", info.get("title"));
        assertEquals("TABLE", info.get("other:tabletype"));
        assertEquals("true", info.get("other:isDeletable"));
    }

    // the profile service: every profile, as profile:* attributes of one row
    public static class Profiles implements Describable {
        public void execute(RequestContext context) {
            context.addRow().set("profile:htmlcsssheet", "site.css");
            context.commitRow();
        }
    }

    private static RequestParameters output(Hashtable<String, String> options, java.io.OutputStream out) {
        Hashtable<String, Class> classes = new Hashtable<String, Class>();
        classes.put("rsbProfile", Profiles.class);
        RequestParameters p = new EngineProcessor(null, null, new OperationRegistry(classes), 0).createContext().getParameters();
        RequestOptions.apply(p, options);
        p.outputStream = out;
        return p;
    }

    private static AbstractAttributeStore record(String... namesAndValues) {
        AbstractAttributeStore r = new AbstractAttributeStore();
        for (int i = 0; i < namesAndValues.length; i += 2)
            r.setString(namesAndValues[i], namesAndValues[i + 1]);
        return r;
    }

    @Test
    public void htmlTableUsesProfileStyleColumnLabelsAndFormats() {
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("@columns", "title=Title, rss:link, n|number:0.00");
        options.put("@options", "ex_non_rss");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        RequestParameters p = output(options, out);
        p.setItem(ProfileStore.profileKey, new ProfileStore(p));
        HtmlTableRenderer w = new HtmlTableRenderer();
        w.begin(p);
        w.writeRecord(p, record("title", "<a>", "rss:link", "x", "n", "1.5"));
        String html = out.toString();
        assertTrue(html, html.contains("<link href=\"site.css\""));
        assertTrue(html, html.endsWith("<table><tr><th>Title</th><th>n</th></tr>\n<tr><td>&lt;a&gt;</td><td>1.50</td></tr>\n"));
    }

    @Test
    public void spanQuotesAndEscapesItsStyleAndText() throws Exception {
        assertEquals("<span style=\"color: red\">Tom &amp; Jerry</span>",
                new FunctionLibrary(null).evaluate("SPAN", new Object[] { "Tom & Jerry", "color: red" }, null));
    }

    @Test
    public void jsonpWritesSelectedColumnsInOrderAndChecksTheCallback() {
        Hashtable<String, String> options = new Hashtable<String, String>();
        options.put("@columns", "b,a");
        options.put("@callback", "cb");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        RequestParameters p = output(options, out);
        RecordWriter2 w = new RecordWriter2();
        w.begin(p);
        w.writeRecord(p, record("a", "1", "b", "x\"y", "c", "2"));
        w.writeRecord(p, record("a", "3"));
        assertEquals("cb({\"data\":[[\"x\\\"y\",\"1\"],[\"\",\"3\"]", out.toString());

        options.put("@callback", "alert(1)");
        try {
            new RecordWriter2().begin(output(options, out));
            fail();
        } catch (ServiceException e) {
            assertTrue(e.getMessage().startsWith("The callback name may only contain"));
        }
    }
}
