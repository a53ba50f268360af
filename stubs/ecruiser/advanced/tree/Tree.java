/*
 * Stand-in for ecruiser.advanced.tree.Tree of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.advanced.tree;

import javax.faces.context.FacesContext;

import ecruiser.advanced.tree.model.TreeModel;
import ecruiser.advanced.tree.model.node.TreeNode;
import ecruiser.component.ContentElement;

/**
 * Shows its value, a TreeModel, as nested lists under a hidden root. A click on a node makes it
 * the current node and runs the onselect handler.
 */
public class Tree extends ContentElement
{
	private String currentPath;
	private String onselect;

	public String getRendererType()
	{
		return "Tree";
	}

	/**
	 * @return the tree model
	 */
	public TreeModel getModel()
	{
		return (TreeModel) getValue();
	}

	/**
	 * @return the node last clicked, or null
	 */
	public TreeNode getCurrentNode()
	{
		return currentPath == null ? null : (TreeNode) getNode(currentPath);
	}

	/**
	 * @param path a node path: the child indexes from the root, joined by '.'
	 * @return the node
	 */
	public Object getNode(String path)
	{
		TreeModel model = getModel();
		Object node = model.getRoot();
		if (path.length() > 0)
		{
			for (String index : path.split("\\."))
			{
				node = model.getChild(node, Integer.parseInt(index));
			}
		}
		return node;
	}

	/**
	 * @return the path of the current node, or null
	 */
	public String getCurrentPath()
	{
		return currentPath;
	}

	/**
	 * @param currentPath the path of the current node, or null
	 */
	public void setCurrentPath(String currentPath)
	{
		setDirty(true);
		this.currentPath = currentPath;
	}

	/**
	 * @return the selection handler: a client script or a server method expression
	 */
	public String getOnselect()
	{
		return onselect;
	}

	/**
	 * @param onselect the selection handler: a client script or a server method expression
	 */
	public void setOnselect(String onselect)
	{
		getElementState().replaceHandler("onselect", this.onselect, onselect);
		this.onselect = onselect;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), currentPath, onselect };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		currentPath = (String) values[1];
		onselect = (String) values[2];
	}
}
