/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of Tree.
 */
package ecruiser.render.html;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.commons.beanutils.PropertyUtils;

import ecruiser.advanced.tree.Tree;
import ecruiser.advanced.tree.model.TreeModel;
import ecruiser.component.ElementState;

/**
 * Renders a Tree as nested lists of links, the root's children at the top (with a node's "icon"
 * image when it has one). A click makes the node current and runs the onselect handlers.
 */
public class HTML_TreeRenderer extends HTML_DivRenderer
{
	public void decode(FacesContext ctx, UIComponent uic)
	{
		Tree tree = (Tree) uic;
		String submitted = ctx.getExternalContext().getRequestParameterMap().get(ElementState.EVENT_PARAM);
		String prefix = tree.getClientId(ctx) + ":node:";
		if (submitted != null && submitted.startsWith(prefix) && submitted.substring(prefix.length()).matches("\\d+(\\.\\d+)*"))
		{
			tree.setCurrentPath(submitted.substring(prefix.length()));
			tree.getElementState().queueEvents("onselect", false);
		}
		super.decode(ctx, uic);
	}

	public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException
	{
		Tree tree = (Tree) uic;
		TreeModel model = tree.getModel();
		if (model != null)
		{
			encodeNodes(ctx, tree, model, model.getRoot(), "");
		}
	}

	private void encodeNodes(FacesContext ctx, Tree tree, TreeModel model, Object parent, String path) throws IOException
	{
		int count = model.getChildCount(parent);
		if (count == 0)
		{
			return;
		}
		ResponseWriter writer = ctx.getResponseWriter();
		writer.startElement("ul", tree);
		writer.writeAttribute("class", "ec-tree", null);
		for (int i = 0; i < count; i++)
		{
			Object node = model.getChild(parent, i);
			String nodePath = path.length() == 0 ? String.valueOf(i) : path + "." + i;
			writer.startElement("li", tree);
			if (nodePath.equals(tree.getCurrentPath()))
			{
				writer.writeAttribute("class", "ec-tree-current", null);
			}
			Object icon = property(node, "icon");
			if (icon != null)
			{
				writer.startElement("img", tree);
				writer.writeURIAttribute("src", ctx.getExternalContext().getRequestContextPath() + icon, null);
				writer.writeAttribute("alt", "", null);
				writer.endElement("img");
			}
			writer.startElement("a", tree);
			writer.writeAttribute("href", "#", null);
			writer.writeAttribute("onclick", "return ec.jsf.submit(this, '" + tree.getClientId(ctx) + ":node:" + nodePath + "');", null);
			Object text = property(node, "text");
			writer.writeText(text != null ? text : String.valueOf(node), null);
			writer.endElement("a");
			encodeNodes(ctx, tree, model, node, nodePath);
			writer.endElement("li");
		}
		writer.endElement("ul");
	}

	private static Object property(Object node, String name)
	{
		try
		{
			return PropertyUtils.isReadable(node, name) ? PropertyUtils.getProperty(node, name) : null;
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Cannot read " + name + " of a tree node", e);
		}
	}

	protected boolean needsClientId(UIComponent uic)
	{
		return true;
	}
}
