package RenvaNo;

import java.sql.DatabaseMetaData;
import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

// The parameters of a call (the in, in/out, out and return columns of its CallableDescriptor, result columns left out).
public class CallableParameterMetaDataBase implements ParameterMetaData {
	private final CallableDescriptor descriptor;
	private final List<Integer> parameters = new ArrayList<Integer>();

	public CallableParameterMetaDataBase(CallableDescriptor descriptor) throws SQLException {
		this.descriptor = descriptor;
		for (int i = 0; i < descriptor.getColumnCount(); i++)
			if (descriptor.getColumnKind(i) != DatabaseMetaData.procedureColumnResult)
				parameters.add(i);
	}

	private int column(int param) throws SQLException {
		if (param < 1 || param > parameters.size())
			throw ConnectionUtils.createException("The parameter index " + param + " is out of range: there are " + parameters.size() + " parameters.");
		return parameters.get(param - 1);
	}

	public int getParameterCount() {
		return parameters.size();
	}

	public int getParameterMode(int param) throws SQLException {
		switch (descriptor.getColumnKind(column(param))) {
		case DatabaseMetaData.procedureColumnIn:
			return parameterModeIn;
		case DatabaseMetaData.procedureColumnInOut:
			return parameterModeInOut;
		case DatabaseMetaData.procedureColumnOut:
		case DatabaseMetaData.procedureColumnReturn:
			return parameterModeOut;
		default:
			return parameterModeUnknown;
		}
	}

	public int isNullable(int param) throws SQLException {
		return descriptor.isNullable(column(param)) ? parameterNullable : parameterNoNulls;
	}

	public boolean isSigned(int param) throws SQLException {
		return TypeCompatibility.isCompatible(getParameterType(param), Types.INTEGER);
	}

	public int getPrecision(int param) throws SQLException {
		return descriptor.getPrecision(column(param));
	}

	public int getScale(int param) throws SQLException {
		return descriptor.getScale(column(param));
	}

	public int getParameterType(int param) throws SQLException {
		return descriptor.getDataType(column(param));
	}

	public String getParameterTypeName(int param) throws SQLException {
		return descriptor.getTypeName(column(param));
	}

	public String getParameterClassName(int param) throws SQLException {
		return TypeCodes.toClassName(getParameterType(param));
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw ConnectionUtils.createException("Not a wrapper for " + iface.getName() + ".");
	}

	public boolean isWrapperFor(Class<?> iface) {
		return iface.isInstance(this);
	}
}
