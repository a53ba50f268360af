/*
 * Stand-in for ecruiser.advanced.tree.model.node.TreeNode of the ecruiser JSF component library
 * (not served by any registry).
 */
package ecruiser.advanced.tree.model.node;

/**
 * A node of a tree model. The tree shows a node's "text" property when it has one, else its
 * toString().
 */
public interface TreeNode
{
	/**
	 * @return the parent, or null for the root
	 */
	TreeNode getParent();

	/**
	 * @param childIndex a child index
	 * @return the child
	 */
	TreeNode getChildAt(int childIndex);

	/**
	 * @return the number of children
	 */
	int getChildCount();

	/**
	 * @param node a child
	 * @return its index, or -1
	 */
	int getIndex(TreeNode node);

	/**
	 * @return true if the node is a leaf
	 */
	boolean isLeaf();
}
