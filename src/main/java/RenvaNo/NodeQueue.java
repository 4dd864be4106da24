package RenvaNo;

import java.util.PriorityQueue;

// Min-heap of Huffman tree nodes by weight (then depth); leaves are the symbols with a non-zero count.
class NodeQueue {
	public int size;
	private final PriorityQueue<TreeNode> heap = new PriorityQueue<TreeNode>(
			(a, b) -> a.length != b.length ? Long.compare(a.length, b.length) : a.depth - b.depth);

	NodeQueue(short[] counts, int n) throws CryptoException {
		for (int i = 0; i < n; i++) {
			if (counts[i] != 0) {
				TreeNode leaf = new TreeNode();
				leaf.symbol = i;
				leaf.length = counts[i] & 0xFFFF;
				add(leaf);
			}
		}
		if (size < 2)
			throw new CryptoException(132, "Trivial heap: fewer than two symbols.");
	}

	public void add(TreeNode node) {
		heap.add(node);
		size++;
	}

	public TreeNode poll() throws CryptoException {
		if (size == 0)
			throw new CryptoException(132, "Empty heap.");
		size--;
		return heap.poll();
	}
}
