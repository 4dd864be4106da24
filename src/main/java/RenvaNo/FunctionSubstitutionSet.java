package RenvaNo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// The function rewriters of FunctionSubstitute (standard) and CoreFunctionSubstitute (core: only EXTRACT and
// MICROSECOND, which become the DATEPART calls the engine evaluates).
public final class FunctionSubstitutionSet {
	public static final List<FunctionRewriter> core = Collections.unmodifiableList(Arrays.<FunctionRewriter>asList(
			new MicrosecondExtractMapper(), new DatePartRewriter()));

	public static final List<FunctionRewriter> standard = Collections.unmodifiableList(Arrays.<FunctionRewriter>asList(
			new NowFunctionRewriter(), new CurrentDateFunctionHandler(), new DateFormatRewriter(), new OctetLengthRewriter(),
			new MicrosecondExtractMapper(), new DatePartRewriter()));
}
