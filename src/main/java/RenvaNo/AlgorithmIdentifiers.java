package RenvaNo;

// Object identifiers (RFC 8410) of the EdDSA/XDH algorithms numbered as in EdDsaAlgorithmSpec.
class AlgorithmIdentifiers
{
	// 3 Ed25519, 4 Ed448, 5 X25519, 6 X448
	static String forName(int algorithm)
	{
		if (algorithm < 3 || algorithm > 6)
			throw new CryptoException(280, "Invalid EdDSA algorithm.");
		return "1.3.101." + new int[] { 112, 113, 110, 111 }[algorithm - 3];
	}
}
