package RenvaNo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

// SharePoint's SQL dialect on top of the parser (QueryCommand.addExtension): the custom comparison `column BEGINSWITH 'text'`
// (AttributeKey.SQLDialectCustomCompareOp, CAML BeginsWith) is read as `column LIKE 'text%'`.
public class SharePointCommandExtension implements QueryCommand.Extension {
	private static final Pattern BEGINS_WITH = Pattern.compile("(?i)\\s+BEGINSWITH\\s+'((?:[^']|'')*)'");

	public String rewrite(String sql) {
		if (sql == null || sql.toUpperCase().indexOf("BEGINSWITH") < 0)
			return sql;
		Matcher m = BEGINS_WITH.matcher(sql);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(" LIKE '" + m.group(1) + "%'"));
		m.appendTail(sb);
		return sb.toString();
	}
}
