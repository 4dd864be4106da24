/*
 * Extends a column definition with two extra strings, title and description2, which the getHelpUrl
 * and getDefaultLabel overrides return. The static factories build an instance from a plain column
 * definition, give an existing one a new ordinal, or copy one with its name strings upper-cased.
 * copy and clone both rebuild the object through the full constructor, so the two extra fields
 * carry over.
 */
package RenvaNo;

import java.util.List;

public class ListDefinition extends ColumnDefinition {
    private String title;
    private String description2;

    public ListDefinition(int ordinal, String name, String displayName, String description, String title, String typeName, String description2, int maxLength, int precision, int decimalDigits,
            int scale, int position, boolean hidden, boolean readOnly, boolean required, boolean unique, boolean indexed, boolean autoIncrement, boolean calculated, String defaultValue,
            String expression, List<String> choices) {

        // super gets every argument except title and description2, which only this subclass
        // stores.
        super(ordinal, name, displayName, description, typeName, maxLength, precision, decimalDigits, scale, position, hidden, readOnly, required, unique, indexed, autoIncrement, calculated,
                defaultValue, expression, choices);

        this.title = title;
        this.description2 = description2;
    }

    /**
     * The name, limits, flags, default value and expression come from columnDefinition, but the
     * description, title, type name and description2 come from the arguments. The cast to
     * ValueLookup needs columnDefinition to implement that type, or a ClassCastException is
     * thrown.
     */
    public static ListDefinition create(int ordinal, String description, String title, String typeName, String description2, ColumnDefinition columnDefinition) {
        return new ListDefinition(ordinal, columnDefinition.getName(), columnDefinition.getDisplayName(), description, title, typeName, description2, columnDefinition.getMaxLength(),
                columnDefinition.getPrecision(), columnDefinition.getDecimalDigits(), columnDefinition.getScale(), columnDefinition.getPosition(), columnDefinition.isHidden(),
                columnDefinition.isReadOnly(), columnDefinition.isRequired(), columnDefinition.isUnique(), columnDefinition.isIndexed(), columnDefinition.isAutoIncrement(),
                columnDefinition.isCalculated(), columnDefinition.getDefaultValue(), columnDefinition.getExpression(),
                ChoiceUtils.getChoices((ValueLookup) columnDefinition));
    }

    public static ListDefinition copyWithId(int ordinal, ListDefinition listDefinition) {
        // title and description2 are read back through getHelpUrl and getDefaultLabel, so they
        // carry over unchanged. Only the ordinal is replaced.
        return new ListDefinition(ordinal, listDefinition.getName(), listDefinition.getDisplayName(), listDefinition.getDescription(), listDefinition.getHelpUrl(), listDefinition.getTypeName(),
                listDefinition.getDefaultLabel(), listDefinition.getMaxLength(), listDefinition.getPrecision(), listDefinition.getDecimalDigits(), listDefinition.getScale(),
                listDefinition.getPosition(), listDefinition.isHidden(), listDefinition.isReadOnly(), listDefinition.isRequired(), listDefinition.isUnique(), listDefinition.isIndexed(),
                listDefinition.isAutoIncrement(), listDefinition.isCalculated(), listDefinition.getDefaultValue(), listDefinition.getExpression(), ChoiceUtils.getChoices((ValueLookup) listDefinition));
    }

    // Bit 0x01 of direction upper-cases the names; 0 returns a plain copy.
    public static ListDefinition copyWithUpperCase(ListDefinition listDefinition, int direction) {
        // A null definition yields null rather than an exception.
        if (listDefinition == null) {
            return null;
        }

        // copy() keeps the source's ordinal and every attribute unchanged.
        if (direction == 0) {
            return (ListDefinition) listDefinition.copy();
        }

        String name = listDefinition.getName();
        String displayName = listDefinition.getDisplayName();
        String description = listDefinition.getDescription();
        String title = listDefinition.getHelpUrl();
        String typeName = listDefinition.getTypeName();
        String description2 = listDefinition.getDefaultLabel();

        // Only bit 0x01 is tested. For example, direction 2 passes neither this test nor the zero
        // check, so it returns a new instance with the names unchanged. With direction 3, a name
        // of "Title" becomes "TITLE". Null strings stay null, and toUpperCase follows the default
        // locale.
        if ((direction & 0x01) > 0) {
            name = listDefinition.getName();
            displayName = listDefinition.getDisplayName();
            description = listDefinition.getDescription();
            title = listDefinition.getHelpUrl();
            typeName = listDefinition.getTypeName();
            description2 = listDefinition.getDefaultLabel();

            if (name != null) {
                name = name.toUpperCase();
            }

            if (displayName != null) {
                displayName = displayName.toUpperCase();
            }

            if (description != null) {
                description = description.toUpperCase();
            }

            if (title != null) {
                title = title.toUpperCase();
            }

            if (typeName != null) {
                typeName = typeName.toUpperCase();
            }

            if (description2 != null) {
                description2 = description2.toUpperCase();
            }
        }

        // The ordinal, limits, flags, default value, expression and choices are read straight from
        // the source's protected fields, so only the six name strings can differ from the source.
        return new ListDefinition(listDefinition.ordinal, name, displayName, description, title, typeName, description2, listDefinition.maxLength, listDefinition.precision,
                listDefinition.decimalDigits, listDefinition.scale, listDefinition.position, listDefinition.isHidden(), listDefinition.isReadOnly(), listDefinition.isRequired(),
                listDefinition.isUnique(), listDefinition.isIndexed(), listDefinition.isAutoIncrement(), listDefinition.isCalculated(), listDefinition.defaultValue, listDefinition.expression,
                listDefinition.choices);
    }


    /**
     * The inherited help-URL accessor is served by the title field.
     */
    @Override
    public String getHelpUrl() {
        return title;
    }

    /**
     * The inherited default-label accessor is served by the description2 field.
     */
    @Override
    public String getDefaultLabel() {
        return description2;
    }

    @Override
    public ColumnDefinition copy() {
        // The copy is built from the current field values, so it is a ListDefinition rather than a
        // plain ColumnDefinition.
        return new ListDefinition(ordinal, name, displayName, description, title, typeName, description2, maxLength, precision, decimalDigits, scale, position, isHidden(), isReadOnly(),
                isRequired(), isUnique(), isIndexed(), isAutoIncrement(), isCalculated(), defaultValue, expression, choices);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // clone is routed through copy, so it never reaches Object.clone and never actually throws
        // CloneNotSupportedException.
        return copy();
    }
}
