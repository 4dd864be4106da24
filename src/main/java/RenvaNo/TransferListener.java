package RenvaNo;

// Callbacks for transfer status, names, values and data.
public interface TransferListener {
	public void onStatus(int rcode, boolean[] sarray);
	
	public void onCode(int rcode);
	
	public void onFile(String rclass, int rinstance, int dtaid, 
			String fileName, boolean[] rarray);
	
	public void onNames(String[] rsarray, boolean[] rarray);
	
	public void onValues(int rcode, String[] rsarray);
	
	public void onData(byte[] rchunk, String dsvalue, long isize, int csavailable);
}
