package RenvaNo;

// A NodeFilter that rewrites the sources it keeps (TableNodeTransformer).
public interface TableNodeRewriter extends NodeFilter {
}
