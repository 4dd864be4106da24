package RenvaNo;

// The URL of the SOAP lists service, relative to the site (the client resolves it against its site URL).
public class ResultUrls {
	public static String getUrl() {
		return "_vti_bin/Lists.asmx";
	}
}
