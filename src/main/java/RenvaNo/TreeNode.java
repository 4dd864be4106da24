package RenvaNo;

class TreeNode extends AbstractNodeFactory {
	public int depth;
	public long offset;
	public long length;
	public int order;
	public TreeNode left = null;
	public TreeNode right = null;

	public boolean isDetached() {
		return offset == -1;
	}
}
