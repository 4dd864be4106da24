package RenvaNo;

/**
 * The Blacklist resolver rejects functions whose names are on the
 * blacklist.
 */
class BlacklistResolver implements FunctionResolver {

	/**
	 * This resolver never compiles anything; it only vetoes calls through canResolve.
	 */
	@Override
	public CompiledExpression compile(FunctionCall fc, boolean customRewrite) throws Exception {
		return null;
	}

	@Override
	public CompiledExpression compilePortable(String portableName, int portableType, String platformName) {
		return null;
	}

	@Override
	public boolean canResolve(Principal principal, FunctionCall fc, boolean customRewrite) {
		for (int i=0;i<ServiceConstants.BLACKLISTED_FUNCTIONS.length;i++) {
			// Names match ignoring case, so any casing of a listed name stops resolution.
			if (StringUtils.equalsIgnoreCase(fc.getName(), ServiceConstants.BLACKLISTED_FUNCTIONS[i])) {
				
				// Return false to prevent remainder of resolution
				return false;
			}		
		}
		
		// Function not found in black list
		return true;
	}
}
