/*
 * Supplies the counter rows that the program seeds itself, taken from
 * CounterDefinition.getCounterDefinitions() and not from an external file. loadExternalData copies
 * each definition into a fresh CounterRow, keeping the order of the definitions. It returns them
 * as the external side that CounterUpdater compares with the database rows. No validator is
 * supplied for this data.
 */
package com.soltedex.connect.common.db.init.report;

import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CounterRow;
import com.soltedex.connect.common.db.CounterTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.init.exception.LoadDataException;
import com.soltedex.connect.common.db.init.fw.AbstractExternalView;
import com.soltedex.connect.common.db.init.fw.Validator;

/**
 * 
 * CounterExternalView
 */

final public class CounterExternalView extends AbstractExternalView
{
    // Constructor
    
    /**
     * 
     * CounterExternalView
     * 
     * @param p_to
     */
    public CounterExternalView(CounterTableObject p_to)
    {
        // The table object is kept in the base class, and loadCounterData reaches it through
        // getTableObject.
        super(p_to);
    }
    
    // Methods
    /**
     * 
     * createValidator
     * 
     * @return
     * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#createValidator()
     */
    public Validator createValidator() 
    {
        return null;
    }

    /**
     * 
     * loadExternalData
     * 
     * @return
     * @throws LoadDataException
     * @see com.soltedex.connect.common.db.init.fw.AbstractExternalView#loadExternalData()
     */
    public DataRowArray loadExternalData() throws LoadDataException
    {
        Log.println("Loading external data for Counters ...");
        
        VArray v_seededCounters = CounterDefinition.getCounterDefinitions();
        DataRowArray v_counters = this.loadCounterData(v_seededCounters);
        
        Log.println("Loading external data for Counters successful");
        
        return v_counters;
    }
    
    private DataRowArray loadCounterData(VArray p_counters)
    {
        DataRowArray v_counterArray = new DataRowArray();
    
        this.getTableObject().getTM();
        
        // An empty definition list yields an empty array, not null.
        for (int i = 0; i < p_counters.size(); i++) 
        {
            CounterDefinition v_counterDefinition = (CounterDefinition) p_counters.elementAt(i);
            // Rows are created by CounterTable, so they have the CounterRow type that the updater
            // later casts to.
            CounterRow v_counterRow = (CounterRow) CounterTable.getInstance().createRow();    

            v_counterRow.setCreatorName(v_counterDefinition.getCreatorName());
            v_counterRow.setTypeName(v_counterDefinition.getTypeName());
            v_counterRow.setSubTypeName(v_counterDefinition.getSubtypeName());
            // These four fields are exactly the ones CounterUpdater compares, so a definition
            // whose aggregation type changes shows up as one database row deleted and one new row
            // inserted.
            v_counterRow.setAggType(v_counterDefinition.getAggType());
            
            v_counterArray.addElement(v_counterRow);
        }  
    
        return v_counterArray;
    }
}
