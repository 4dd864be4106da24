package RenvaNo;

// How much of a WHERE node an OData $filter carries: none (client filter), part of it, or all of it.
public enum TranslationResult {
	NONE,
	PARTIAL,
	FULL
}
