package RenvaNo;

class SubstringIndexFunction extends SqlFunction {
	/**
	 * Instantiates a new SUBSTRING_INDEX function.
	 * 
	 * @param function
	 *            The function
	 */
	public SubstringIndexFunction(FunctionLibrary function) {
		// Takes exactly three arguments.
		super(function, "SUBSTRING_INDEX", 12, 3, 3);
	}
	
	@Override
	public Object evaluate(QueryExecutionContext context, Object[] args) throws Exception {
		String input = (String) args[0];
		String delimiter = (String) args[1];
		int count = (Integer) args[2];
		
		// when count=0 or the delimiter is empty return empty string
		if (count == 0 || delimiter.length() == 0)
			return "";
		
		// raise error if length of delimiter > 1
		if (delimiter.length() != 1)
			throw new RestServiceException("SUBSTRING_INDEX function doesn't support the length of delimiter greater than 1.");
		
		// first char
		int startChar = 0;
		// last char
		int endChar = input.length() - 1;
		
		char ch;
		
		// start offset
		// count == 0 cases are covered above
		int i = (count > 0) ? startChar : endChar;
		
		// forward or reverse when count > 0 or count < 0
		boolean fwd = count > 0;
		// always positive count
		if (!fwd) count = -count;
		// number of delimiters
		int nd = 0;
		
		// Example: "a.b.c" with "." and 2 stops at index 3 and returns "a.b"; with -1 it scans
		// from the end, stops at 3 and returns "c".
		while (i >= startChar && i <= endChar)
		{
			ch = input.charAt(i);
			
			if (ch == delimiter.charAt(0))
				nd++;
			
			// break if reaches num of occurrences
			if (nd == count)
				break;
			
			if (fwd)
				i++;
			else
				i--;
		}
		
		// no occurrences
		if (nd != count)
			return args[0];
		
		if (fwd)
			return input.substring(startChar, i);
		
		return input.substring(i + 1);
	}
}
