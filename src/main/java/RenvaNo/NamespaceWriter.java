package RenvaNo;

// Writer of the namespace declarations of an XML element.
interface NamespaceWriter {
    void writeElementNs(NamespaceList namespaces);

    void writeAttrNs(NamespaceList namespaces);

    // Tells whether the prefix of the element name is in elementNs and the prefix of the attribute name (if any) in attrNs.
    static boolean matches(NamespaceList elementNs, NamespaceList attrNs, String elementName, ByteBuffer attributeName) {
        if (elementName == null || !elementNs.contains(prefixOf(elementName))) {
            return false;
        }
        String attr = attributeName == null ? "" : attributeName.toString();
        return attr.length() == 0 || attrNs.contains(prefixOf(attr));
    }

    private static String prefixOf(String name) {
        int colon = name.indexOf(':');
        return colon < 0 ? "" : name.substring(0, colon);
    }
}
