/*
 * Stand-in for ecruiser.advanced.tree.model.TreeModel of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.tree.model;

/**
 * The nodes a Tree shows.
 */
public interface TreeModel
{
	/**
	 * @return the root node
	 */
	Object getRoot();

	/**
	 * @param parent a node
	 * @param index a child index
	 * @return the child
	 */
	Object getChild(Object parent, int index);

	/**
	 * @param parent a node
	 * @return its number of children
	 */
	int getChildCount(Object parent);
}
