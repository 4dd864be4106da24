package RenvaNo;

// A column that identifies a row (a row of DatabaseMetaData.getBestRowIdentifier).
public class RowIdentifierInfo {
}
