/*
 * Creates EDI nodes from a numeric type code. The shorter overloads fill in a null segment or
 * empty content and delegate to the four-argument form.
 */
package RenvaNo;

class EdiNodeFactory extends AbstractNodeFactory implements EdiNodeCreator {

    @Override
    public EdiNode createNode(int nodeType) {
        return createNode(nodeType, null, "");
    }

    @Override
    public EdiNode createNode(int nodeType, String content) {
        return createNode(nodeType, null, content);
    }

    @Override
    public EdiNode createNode(int nodeType, EdiSegment segment) {
        return createNode(nodeType, segment, "");
    }

    @Override
    public EdiNode createNode(int nodeType, EdiSegment segment, String content) {
        // Codes are 0 root, 1 simple, 2 string, 3 ref, 4 text, 5 text value wrapper and 6 empty.
        // Only code 2 uses content, and only codes 1, 3, 4 and 5 receive the segment.
        if (nodeType == 0)
            return new EdiRootNode();
        
        if (nodeType == 1)
            return new EdiSimpleNode(segment);
        
        if (nodeType == 6)
            return new EdiEmptyNode();
        
        if (nodeType == 3)
            return new EdiRefNode(segment);
        
        if (nodeType == 4)
            return new EdiTextNode(segment);
        
        if (nodeType == 5)
            return new TextValueWrapper(segment);
        
        if (nodeType == 2)
            return new EdiStringNode(content);

        // Any other code, including a negative one, fails with error code 1099.
        throw new CryptoException(1099, "Invalid EDINode type.");
    }
}
