/*
 * Lists four table constraint kinds: unique, primary key, foreign key and check.
 */
package RenvaNo;

public enum ConstraintType {
	UNIQUE,
	PRIMARY_KEY,
	FOREIGN_KEY,
	CHECK
}
