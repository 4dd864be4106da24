package RenvaNo;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FoundationTest {

	private static List<String> parse(String text, boolean braces) throws Exception {
		ConnectionStringParser parser = new ConnectionStringParser(text);
		parser.setBraceQuoting(braces);
		List<String> pairs = new ArrayList<String>();
		for (ServerPathInfo p; (p = parser.nextPair()) != null;)
			pairs.add(p.name + "=" + p.path);
		return pairs;
	}

	@Test
	public void connectionStringQuotingAndEscapes() throws Exception {
		assertEquals("[User=bob, Password=a;b, Title=it's, Url=http://x/a]",
				parse(" User = bob ;Password=\"a;b\"; Title='it''s';Url=http://x/a", false).toString());
		assertEquals("[Say=he said \"hi\", A==B=c]", parse("Say=\"he said \"\"hi\"\"\";A===B=c", false).toString());
		assertEquals("[Secret=x}y;z]", parse("Secret={x}}y;z}", true).toString());
		assertEquals("[Password=a;b, User=me]", parse("Password= \"a;b\"; User=me", false).toString());
	}

	@Test
	public void connectionStringErrorsNameTheirPosition() throws Exception {
		try {
			parse("User=\"unterminated", false);
			fail();
		} catch (ChainedException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Invalid connection string syntax"));
		}
		try {
			parse("User", false);
			fail();
		} catch (ChainedException e) {
			assertTrue(e.getMessage().contains("index [4]"));
		}
		try {
			new ConnectionStringParser(null);
			fail();
		} catch (ChainedException e) {
			assertEquals("The connection string is invalid.", e.getMessage());
		}
	}

	@Test
	public void attributeMapKeepsFirstValueAndTypes() {
		AttributeMap map = new AttributeMap();
		map.set(ConnectionOption.PseudoColumns, new String[] { "a", "", "b" }).set(ConnectionOption.PseudoColumns, "x");
		map.set(AttributeKey.PagingMode, 5);
		assertEquals("a,b", map.getString(ConnectionOption.PseudoColumns));
		assertEquals(5, map.getInt(AttributeKey.PagingMode));
		assertFalse(map.getBoolean(AttributeKey.PagingMode));
		assertEquals("d", map.getString(AttributeKey.PagingMode, "d"));
		assertEquals(-1, map.getInt(AttributeKey.QueryEvaluation));
	}

	@Test
	public void chainedExceptionKeepsItsEntries() {
		ChainedException inner = new ChainedException(ErrorCategory.SQL, 42, "inner");
		ChainedException same = ChainedException.wrapException(inner, new SqlError(ErrorCategory.CORE, "outer"));
		assertSame(inner, same);
		assertEquals("outer", inner.getMessage());
		assertEquals(42, inner.getErrorCode());
		assertEquals("[CORE] outer\r\n[SQL] (42) inner", inner.formatStack(false));
		List<String> texts = new ArrayList<String>();
		for (SqlError e : inner.iterateEntries())
			texts.add(e.getSqlState());
		assertEquals("[outer, inner]", texts.toString());

		ChainedException auth = ChainedException.wrapException(new AuthException("401", "denied"), new SqlError("login"));
		assertTrue(auth.getErrorInfo() instanceof ErrorDetail.AuthDetail);
		assertTrue(auth.getCause() instanceof AuthException);
	}

	@Test
	public void stringHelpers() {
		assertTrue(StringUtils.equalsIgnoreCase(null, null));
		assertFalse(StringUtils.equalsIgnoreCase("a", null));
		assertTrue(StringUtils.equalsIgnoreCase("TITLE", "title"));
		assertEquals("_1a_b.c", StringUtils.toIdentifier("1a b.c"));
		assertEquals("", StringUtils.toIdentifier(null));
		assertEquals("col07", StringUtils.padWithIndex("col", 7));
		assertTrue(StringUtils.isValidDate("2024-02-29", "yyyy-MM-dd"));
		assertFalse(StringUtils.isValidDate("2023-02-29", "yyyy-MM-dd"));
	}

	@Test
	public void elementGroupDispatchesToItsHandlers() {
		ElementGroup group = new ElementGroup();
		final List<String> events = new ArrayList<String>();
		group.addHandler((filter, symbol, element, line, index, error, context) -> events.add(element + "@" + line + ":" + index));
		group.dispatch(null, 1, "item", 3, 7, 0, null);
		assertEquals("[item@3:7]", events.toString());
	}
}
