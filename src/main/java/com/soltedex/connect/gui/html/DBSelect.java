/*
 * Fills an HtmlSelect from MasterDataRow objects, given as a DataTable or a VArray of rows. Each
 * row becomes one option that carries the row itself as its object.
 */
package com.soltedex.connect.gui.html;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataTable;
import com.soltedex.connect.common.db.MasterDataRow;

public class DBSelect extends HtmlSelect
{
    public DBSelect() {}

    public DBSelect(DataTable table)
    {
        this(table.getRows());
    }

    public DBSelect(VArray rows)
    {
        addRows(rows);
    }

    public void addRows(VArray rows)
    {
        for (int i = 0; i < rows.size(); i++)
        {
            MasterDataRow row = (MasterDataRow) rows.elementAt(i);
            String name = row.getName();
            String id = Long.toString(row.getID());

            // A row without a name shows as "untitled (42)" for ID 42, so every option has a
            // label.
            if (name == null)
            {
                name = "untitled (" + id + ")";
            }
            addElement(name, id, row);
        }
    }

    public void addRowsExtendedValue(VArray rows)
    {
        for (int i = 0; i < rows.size(); i++)
        {
            MasterDataRow row = (MasterDataRow) rows.elementAt(i);
            String name = row.getName();
            String id = Long.toString(row.getID());

            if (name == null)
            {
                name = "untitled (" + id + ")";
            }
            // Here the value is the name followed by the ID, so "Sales" with ID 42 gives
            // "Sales42".
            addElement(name, name + id, row);
        }
    }

}
