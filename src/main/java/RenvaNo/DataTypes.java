package RenvaNo;

import java.sql.Types;

// The type codes of evaluator values (ValueNode.getType).
public final class DataTypes {
	public static final DataTypes stringType = new DataTypes(Types.VARCHAR);

	public final Code code;

	private DataTypes(int type) {
		code = new Code(type);
	}

	public static final class Code {
		private final int value;

		Code(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
