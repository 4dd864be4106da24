/*
 * Enumerates the operators a filter condition can name, from NONE to CUSTOM.
 */
package RenvaNo;

public enum FilterOperator {

    NONE,
    EQUAL,
    BIGGER_EQUAL,
    BIGGER,
    SMALLER_EQUAL,
    SMALLER,
    NOT_EQUAL,
    IS_NOT,
    IS,
    FALSE,
    TRUE,
    LIKE,
    IN,
    NOT_IN,
    CONTAINS,
    DISTINCT_FROM,
    NOT_DISTINCT_FROM,
    CUSTOM
}
