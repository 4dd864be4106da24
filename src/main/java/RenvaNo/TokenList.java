package RenvaNo;

import java.util.ArrayList;
import java.util.List;

// A list of names given as one text (separated by commas, semicolons or white space), as SharePoint returns
// collections such as DependentLookupInternalNames or a response header listing row ids.
public class TokenList {
	private String source = "";
	private final List<String> tokens = new ArrayList<String>();

	public TokenList() {
	}

	public void setSource(String source) {
		this.source = source == null ? "" : source;
	}

	public void parse() {
		tokens.clear();
		for (String t : source.split("[,;\\s]+"))
			if (!t.isEmpty())
				tokens.add(t);
	}

	public int count() {
		return tokens.size();
	}

	public String getToken(int index) {
		return tokens.get(index);
	}

	public String[] getTokens() {
		return tokens.toArray(new String[0]);
	}
}
