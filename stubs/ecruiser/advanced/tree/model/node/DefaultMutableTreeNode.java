/*
 * Stand-in for ecruiser.advanced.tree.model.node.DefaultMutableTreeNode of the ecruiser JSF
 * component library (not served by any registry).
 */
package ecruiser.advanced.tree.model.node;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node that holds a user object and a list of children.
 */
public class DefaultMutableTreeNode implements TreeNode
{
	private final Object userObject;
	private final List<TreeNode> children;
	private TreeNode parent;

	/**
	 * A node with no children.
	 *
	 * @param userObject the object the node stands for
	 */
	public DefaultMutableTreeNode(Object userObject)
	{
		this(userObject, new ArrayList<TreeNode>());
	}

	/**
	 * @param userObject the object the node stands for
	 * @param children the child nodes, kept as given
	 */
	public DefaultMutableTreeNode(Object userObject, List children)
	{
		this.userObject = userObject;
		this.children = children;
	}

	/**
	 * @return the object the node stands for
	 */
	public Object getUserObject()
	{
		return userObject;
	}

	public TreeNode getParent()
	{
		return parent;
	}

	/**
	 * @param parent the parent node
	 */
	public void setParent(TreeNode parent)
	{
		this.parent = parent;
	}

	public TreeNode getChildAt(int childIndex)
	{
		return children.get(childIndex);
	}

	public int getChildCount()
	{
		return children.size();
	}

	public int getIndex(TreeNode node)
	{
		return children.indexOf(node);
	}

	public boolean isLeaf()
	{
		return children.isEmpty();
	}

	/**
	 * @return the user object as text
	 */
	public String toString()
	{
		return String.valueOf(userObject);
	}
}
