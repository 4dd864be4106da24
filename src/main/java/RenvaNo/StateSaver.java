package RenvaNo;

// What ConnectionRefreshStep calls back for each query nested in the statement it walks (AbstractNodeVisitor applies itself).
public interface StateSaver {
	void apply(Node statement, MetadataProvider metadata, SessionState state) throws Exception;
}
