/*
 * Stand-in for ecruiser.advanced.tree.model.NodeTreeModel of the ecruiser JSF component library
 * (not served by any registry).
 */
package ecruiser.advanced.tree.model;

import ecruiser.advanced.tree.model.node.TreeNode;

/**
 * A tree model made of TreeNodes.
 */
public class NodeTreeModel implements TreeModel
{
	private final TreeNode root;

	/**
	 * @param root the root node
	 */
	public NodeTreeModel(TreeNode root)
	{
		this.root = root;
	}

	public Object getRoot()
	{
		return root;
	}

	public Object getChild(Object parent, int index)
	{
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent)
	{
		return ((TreeNode) parent).getChildCount();
	}
}
