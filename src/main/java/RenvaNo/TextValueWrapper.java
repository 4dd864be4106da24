/*
 * Presents one EDI segment as a node with tag "TX" and kind 5; its value is the segment's text.
 */
package RenvaNo;

class TextValueWrapper extends EdiRootNode {
    private EdiSegment wrappedValue;

    public TextValueWrapper(EdiSegment ediValue) {
        this.wrappedValue = ediValue;
    }

    @Override
    public String getTag() {
        return "TX";
    }

    @Override
    public String getValue() {
        return this.wrappedValue.getText();
    }

    @Override
    public int getKind() {
        return 5;
    }

    /**
     * The single wrapped segment is both the first and the last segment.
     */
    @Override
    public EdiSegment getFirstSegment() {
        return this.wrappedValue;
    }

    @Override
    public EdiSegment getLastSegment() {
        return this.wrappedValue;
    }
}
