package RenvaNo;

public interface PropertyStore {
	String getValue(String paramString);

	void setValue(String paramString1, String paramString2);

	SharePointContext getContext();
}
