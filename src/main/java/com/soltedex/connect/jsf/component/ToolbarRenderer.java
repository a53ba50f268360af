/*
 * Renders a Toolbar as a div holding a one-row outer table whose left cell wraps each child in its
 * own cell, followed by a right cell with two empty nested rows. The markup is split across
 * encodeBegin, encodeChildren and encodeEnd, and elements opened in one call are closed in a later
 * one. These methods must therefore run in that order for the tags to balance. Every class name is
 * derived from the toolbar's style class, so with the default "x-toolbar" the outer table gets
 * "x-toolbar-ct".
 */
package com.soltedex.connect.jsf.component;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.menu.MenuSeparator;
import ecruiser.render.html.HTML_DivRenderer;

import java.io.IOException;
import java.util.Iterator;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

public class ToolbarRenderer extends HTML_DivRenderer {

    @Override
    public void encodeBegin(FacesContext ctx, UIComponent uic) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        Toolbar toolbar = (Toolbar) uic;
        // Read before super.encodeBegin so the same suffix base is used for every class written
        // below.
        String styleClass = toolbar.getStyleClass();

        // The parent renderer opens the enclosing div; it is closed by super.encodeEnd at the very
        // end of encodeEnd.
        super.encodeBegin(ctx, uic);

        writer.startElement("table", uic);

        writer.writeAttribute("class", styleClass + "-ct", "class");
        writer.writeAttribute("cellSpacing", "0", "cellSpacing");

        writer.startElement("tbody", uic);
        writer.startElement("tr", uic);

        // left toolbar
        writer.startElement("td", uic);
        writer.writeAttribute("class", styleClass + "-left", "class");
        writer.writeAttribute("align", "left", "align");

        writer.startElement("table", uic);
        writer.writeAttribute("cellSpacing", "0", "cellSpacing");

        writer.startElement("tbody", uic);
        writer.startElement("tr", uic);
        // This row, its tbody, its table and the left td stay open; encodeChildren appends cells
        // to the row and encodeEnd closes them.
        writer.writeAttribute("class", styleClass + "-left-row", "class");
    }

    @Override
    public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        Toolbar toolbar = (Toolbar) uic;
        String styleClass = toolbar.getStyleClass();

        // One td is written per child, so a toolbar with no children leaves the left row empty.
        for (Iterator it = uic.getChildren().iterator(); it.hasNext();) {
            writer.startElement("td", uic);
            writer.writeAttribute("class", styleClass + "-cell", "class");
            UIComponent child = (UIComponent) it.next();

            // A separator child is never encoded itself; only the span stands in for it.
            if ((Object) child instanceof MenuSeparator) {
                // separators are rendered as a plain styled span
                writer.startElement("span", uic);
                writer.writeAttribute("class", "xtb-sep", "class");
                writer.endElement("span");
            } else {
                child.encodeBegin(ctx);

                // Grandchildren are written only when the child renders its own children;
                // otherwise this loop does not encode them.
                if (child.getRendersChildren()) {
                    child.encodeChildren(ctx);
                }

                child.encodeEnd(ctx);
            }

            writer.endElement("td");
        }

    }

    @Override
    public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException {
        ResponseWriter writer = ctx.getResponseWriter();
        Toolbar toolbar = (Toolbar) uic;
        String styleClass = toolbar.getStyleClass();

        // Closes the row, tbody, table and td left open by encodeBegin, which ends the left
        // section.
        writer.endElement("tr");
        writer.endElement("tbody");

        writer.endElement("table");
        writer.endElement("td");

        // right toolbar

        writer.startElement("td", uic);
        writer.writeAttribute("class", styleClass + "-right", "class");
        writer.writeAttribute("align", "right", "align");

        writer.startElement("table", uic);
        writer.writeAttribute("class", styleClass + "-right-ct", "class");
        writer.writeAttribute("cellSpacing", "0", "cellSpacing");

        writer.startElement("tbody", uic);
        writer.startElement("tr", uic);

        writer.startElement("td", uic);

        writer.startElement("table", uic);
        writer.writeAttribute("cellSpacing", "0", "cellSpacing");

        writer.startElement("tbody", uic);
        writer.startElement("tr", uic);
        writer.writeAttribute("class", styleClass + "-right-row", "class");

        // The right row and the extras row below are written empty, so those cells contain only
        // their table skeletons.
        writer.endElement("tr");
        writer.endElement("tbody");

        writer.endElement("table");
        writer.endElement("td");

        // extras
        writer.startElement("td", uic);

        writer.startElement("table", uic);
        writer.writeAttribute("cellSpacing", "0", "cellSpacing");

        writer.startElement("tbody", uic);
        writer.startElement("tr", uic);
        writer.writeAttribute("class", styleClass + "-extras-row", "class");

        writer.endElement("tr");
        writer.endElement("tbody");

        writer.endElement("table");
        writer.endElement("td");

        // These closings unwind the right section: first its inner table and td, then the outer
        // row, tbody and table.
        writer.endElement("tr");
        writer.endElement("tbody");

        writer.endElement("table");
        writer.endElement("td");

        writer.endElement("tr");
        writer.endElement("tbody");
        writer.endElement("table");

        // Closes the div opened by super.encodeBegin, so this must stay last.
        super.encodeEnd(ctx, uic);
    }

    protected void initValidAttributes() {
        KCFacesUtils.initValidAttributes(this, HTML_DivRenderer.class);
    }
}
