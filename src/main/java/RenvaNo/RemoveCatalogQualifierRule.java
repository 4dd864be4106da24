/*
 * A normalization step: for nodes that pass isEligibleTableSource, it runs a new
 * CatalogQualifierVisitor over the node and collects errors in the rule's shared exception list.
 */
package RenvaNo;

import java.util.List;

public final class RemoveCatalogQualifierRule extends ResultVisitor {

    public RemoveCatalogQualifierRule(MetadataProvider connection, List<Exception> exceptions) {
        super(NormalizationType.RemoveCatalogColumnQualifier, connection, exceptions);
    }

    @Override
    public void handle(Node node, SessionState session) {
        CatalogQualifierVisitor catalogQualifierVisitor = new CatalogQualifierVisitor(null, exceptions);
        catalogQualifierVisitor.visit(node, connection, session);
    }

    @Override
    protected boolean accepts(Node node) {
        return isEligibleTableSource(node);
    }
}
