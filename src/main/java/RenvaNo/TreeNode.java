package RenvaNo;

class TreeNode extends AbstractNodeFactory {
	public int depth;
	public long offset;
	public long length;
	public int order;
	public TreeNode left = null;
	public TreeNode right = null;
	public int symbol = -1;

	public TreeNode() {
	}

	// Huffman inner node: weight (length) is the sum of both subtrees
	public TreeNode(TreeNode left, TreeNode right) {
		this.left = left;
		this.right = right;
		// For example, leaves of weight 5 and 3 give 8 with depth 1, since new leaves have depth
		// 0.
		this.length = left.length + right.length;
		this.depth = Math.max(left.depth, right.depth) + 1;
	}

	// each leaf's code length is its depth below this node
	public void assignLengths(byte[] lengths, int level) {
		// A node with no left child is a leaf and must have its symbol set.
		if (left == null) {
			lengths[symbol] = (byte) level;
			return;
		}
		left.assignLengths(lengths, level + 1);
		right.assignLengths(lengths, level + 1);
	}

	public boolean isDetached() {
		return offset == -1;
	}
}
