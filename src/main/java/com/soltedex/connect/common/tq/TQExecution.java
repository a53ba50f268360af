package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.ErrorTypes;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.DBTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TQCustomer;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.db.TransientTQException;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.cm.ExecutionFetchSize;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs the execution query of a TQ instance and hands out the resulting customers one at a time.
 * Rows that belong to the same multi-valued customer are merged into a single TQCustomer; for
 * recyclable instances the customer queue is updated in batches.
 */
public class TQExecution extends CRMObject
{

  private TransactionManager  tm         = null;
  private TransactionManager  utm        = null;
  private Statement           custstmt   = null;
  private PreparedStatement   ustmt      = null;
  private ResultSet           custrs     = null;
  private TQEngine            tqe        = null;
  protected TQExecutionSetup  tqs        = null;
  protected TQLogger          tql        = null;
  private DBTable             dtCust     = null;
  private String              sql        = null;
  private VArray              fields     = null;
  private long                startTime  = 0;
  private long                fetchTime  = 0;
  private Object[]            topBuffer  = null;
  private Object[]            bottomBuffer = null;
  private int                 index  = 0;
  private static final int    BATCH_SIZE  = 100;
  private int                 fetchSize;
  private boolean             bufferSwitch  = false;


  public TQExecution(TQEngine tqe)
  {
    this.tqe = tqe;
    fetchSize = ExecutionFetchSize.getInstance().getInt();    
  }

  public String toString()
  {
    return sql;
  }

  /**
   * This method closes all database resources and should be called by the application
   */
  public void close()
  {
    if (tm != null)
    {
      Database.close(custrs);
      custrs = null;
      tm.releaseStatement(custstmt);
      custstmt = null;
      tm.close();
      tm = null;
    }

    if (utm != null)
    {
      // Log the abort unless the update transaction already failed
      if (tql != null)
      {
        if (!utm.hasError())
          tql.executeAborted(utm);
        tql = null;
      }
      // Give back the update statement
      utm.yieldStatement(ustmt);
      ustmt = null;
      utm.close();
      utm = null;
    }

    if (tqs != null)
    {
      tqs.close();
      tqs = null;
    }
  }

  public void finalize()
  {
    Debug.assertResourceNull(this.custrs);
    Debug.assertResourceNull(this.custstmt);
    Debug.assertResourceNull(this.tqs);
    // Debug asserts run before close(), so any resource still held at collection is reported
    // first.
    close();
  }

  public final boolean fetchExtendedCustInfo()
  {
    return tqs.fetchExtendedCustInfo();
  }

  /**
   * This method runs the execution query and records the upper-cased column names.
   * @return a DBTable cursor over the execution query result.
   * @throws SQLException   if the query or its metadata cannot be read.
   * @throws BadTQException if the execution query cannot be parsed
   **/
  private DBTable getCustomerResultSet()  throws SQLException, BadTQException
  {
    try
    {
      // Get the SQL to feed our transactions
      
      tqs = new TQExecutionSetup(tqe.getInstance(), tqe.isFirstAttempts());
      sql = tqs.getSQL();

      Debug.TQV.println(tqs.instanceMsg("execution SQL=" + sql));

      tm = Database.getDB().getTransactionManager();
      // A separate transaction keeps log and queue updates independent of the open read cursor on
      // tm.
      utm = Database.getDB().getTransactionManager();
      //Next to instantiating the TQexe log we insert in the log
      tql = new TQLogger(tqs);
      tql.insertLog(utm, sql);

      custstmt = tm.createStatement();
      // The fetch size comes from a system parameter and controls how many rows the driver pulls
      // per round trip.
      custstmt.setFetchSize(fetchSize);

      startTime = CRMTime.getCurrentMillis();
      custrs = custstmt.executeQuery(sql);
      fetchTime = CRMTime.getCurrentMillis();

      ResultSetMetaData fdesc = custrs.getMetaData();

      int count = fdesc.getColumnCount();

      fields = new VArray(count);

      for (int i = 0; i < count; i++)
      {
         // Get column labels as MySQL behaves differently than Oracle
        if(Database.isMySql())
	    { 
          // Names are upper-cased so that lookups such as CUSTOMER_ID match regardless of database
          // case.
          fields.addElement(fdesc.getColumnLabel(i + 1).toUpperCase());
	    }
        else
	    {
          // All else default to the same as Oracle behavior
          fields.addElement(fdesc.getColumnName(i + 1).toUpperCase());
	    }

      }

      return new DBTable(custrs);
    }
    catch (SQLException ex)
    {
      // Only the cursor and statement are released here. The transactions and tqs stay set so that
      // close() can clean them up.
      Database.close(custrs);
      tm.releaseStatement(custstmt);

      // Check for Oracle error "ORA-03003: illegal SQL statement"
      // and throw a bad TQ exception if we see it
      if (Database.getErrorType(ex) == ErrorTypes.DB_INVALID_SQL)
        throw new BadTQException(tqs.instanceMsg("TQ could not parse execution query:\n" + this), ex);
      else
        throw ex; // Unknown error condition
    }
  }

  String getField(int i)
  {
    return (String) fields.elementAt(i);
  }

  int getColumnCount()
  {
    return fields.size();
  }

  /**
   * This method creates a new TQCustomer filled with the fields of the current row.
   */
  private final TQCustomer getNewTQCustomer(DBTable dtCust) throws SQLException
  {
    TQCustomer cust = new TQCustomer(this);
    cust.setFields(dtCust);
    return cust;
  }

  private TQCustomer newCustomer = null;
  private long count = 0;

  /**
   * Get the next TQCustomer record if there is one.
   * @return the next customer, otherwise null indicating end of resultset
   */
  public TQCustomer getNextCustomer() throws TransientTQException, BadTQException
  {
    TQCustomer nc = null;

    try
    {
      if (dtCust == null)
        dtCust = getCustomerResultSet();

      //if the customer is multivalued then we need to handle
      //   consolidation of rows seamlessly
      while (dtCust.next())
      {
        if (tqs.isMultiValued())
        {
          // Only consecutive rows are merged, so the execution query must return all rows of one
          // customer and event queue adjacently.
          if (newCustomer == null)
          {
            newCustomer = getNewTQCustomer(dtCust);
          }
          else
          {
            // If its the same customer - just append the fields
            if (dtCust.getLong("CUSTOMER_ID") == newCustomer.getCustomerID() &&
                dtCust.getLong("EVENT_QUEUE_ID") == newCustomer.getEventQueueID())
            {
              // Cool append more fields
              newCustomer.setFields(dtCust, tqs.getBaseCount());
            }
            else
            {
              // Update the customer_queue
              nc = updateCustQ(newCustomer);

              // Get the first of multi-rows for the next customer
              newCustomer = getNewTQCustomer(dtCust);
            }
          }
        }
        else
        {
          // This customer has no important sub-rows so
          // update the customer_queue immediately
          nc = updateCustQ(getNewTQCustomer(dtCust));
        }

        if (nc != null) {
          return nc;
        }
      }

      // if there was no sub-rows - return null otherwise
      // update the queue and return the next customer
      if (newCustomer != null)
      {
        nc = updateCustQ(newCustomer);
        newCustomer = null;

        if (nc != null)
          return nc;
      }

      // Buffered customers must be drained before completion is logged. Otherwise their updates
      // would be committed but never returned.
      if (tqe.getInstance().isRecyclable())
      {
        nc = getAndSetNextBufferEntry();
        if (null != nc)
          return nc;
      }


      // Clearing tql marks the run as complete, so close() will not log an abort.
      tql.executeComplete(utm);
      tql = null;

      TQEngine.printTQJobString(tqs.instanceMsg("execution:"),
          count,
          startTime,
          fetchTime,
          CRMTime.getCurrentMillis());
      
      Debug.TQVV.println(tqs.instanceMsg(" Execution Phase( Batch Size = " + BATCH_SIZE + " Fetch Size = " + fetchSize + ")"));
      return null;
    }
    catch (SQLException e)
    {
      // Did a transaction have an error? If so - let it handle the exception
      if (tm.hasError())
        tm.handleException(e).escalate();
      else if (utm != null && utm.hasError())
        utm.handleException(e).escalate();

      throw new TransientTQException();
    }
    finally
    {
      // Runs on every call, including the final one that returns null and calls that throw.
      count++;
    }
  }
  
  private final void switchBuffersAndCommit() throws SQLException 
  {
      // switch to other of top and bottom buffers 
      
      bufferSwitch = !bufferSwitch;
      
      // execute the pending batch of updates
      
      if (null != ustmt)
      {
        ustmt.executeBatch();
      }
      
      utm.commit();     
  }
  
  private int unloadTopIndex = 0;
  private int unloadBottomIndex = 0;
    
  /**
   * Returns the next customer still held in the buffers after the result set is exhausted and
   * advances the unload position. The pending batch is executed and committed before the
   * entries of the last, partly filled batch are returned.
   * 
   * @return the next buffered customer, or null when none is left
   */
  private final TQCustomer getAndSetNextBufferEntry() throws SQLException
  {
    // If the top buffer is null then the bottom must be as well 
    
    if (null == topBuffer)
    {
      return null;
    }
       
    Object [] buffer = null;
    TQCustomer nc = null;
    
    // Unload the remaining entries of the previous batch first
    
    if (!(unloadTopIndex >= (BATCH_SIZE - index)))
    {
        buffer = bufferSwitch ? bottomBuffer : topBuffer;
        nc = (TQCustomer)buffer[index + unloadTopIndex];
        
        // If the slot is populated, then return the customer
        
        if (null != nc)
        {
            unloadTopIndex++;
            return nc;
        }
        else
        {            
            // An empty slot means the previous batch is done
            
            unloadTopIndex = BATCH_SIZE;
        }                
    }
    
    // Unload the last batch, switching buffers and committing before its first entry
    
    if (!(unloadBottomIndex >= index))
    {
        if (unloadBottomIndex == 0)
        {
            // Commit the final partial batch before any of its customers is returned. Switching
            // also makes the just-filled buffer the one read below.
            switchBuffersAndCommit();             
        }
        
        buffer = bufferSwitch ? bottomBuffer : topBuffer;              
        nc = (TQCustomer)buffer[unloadBottomIndex];             
        unloadBottomIndex++;
    }
            
    return nc;    
  }

  /**
   * Stores the customer at position index of the buffer being filled and returns the customer
   * from the same position of the other buffer, which belongs to the previous, committed batch.
   * 
   * @param nc the customer to buffer
   * @return the buffered customer of the previous batch, or null if there is none
   */
  private final TQCustomer getAndSetNextBufferEntry(TQCustomer nc)
  {
    // Store the customer in the correct buffer
    
    Object [] buffer = bufferSwitch ? topBuffer : bottomBuffer;
    buffer[index] = nc;    
    
    // Return the customer in the correct buffer 
    
    buffer = bufferSwitch ? bottomBuffer : topBuffer;
    return (TQCustomer)buffer[index];    
  }
 
    
  /**
   * This method counts the customer. For recyclable instances it adds an update of the
   * customer_queue execution attempt to the batch, buffers the customer and commits every
   * BATCH_SIZE customers; otherwise it updates the log every 1000 customers and returns the
   * customer directly.
   */
  private final TQCustomer updateCustQ(TQCustomer nc) throws SQLException
  {
    tql.incrementCount();
    if (tqe.getInstance().isRecyclable())
    {
      // Prepared lazily and only once per execution. The buffers are created together with it, so
      // a null topBuffer later means nothing was ever buffered.
      if (null == ustmt)
      {
        // Attempt and instance id are constants for this execution and are concatenated into the
        // SQL. Only the per-customer keys are bound.
        ustmt = utm.prepareStatement(
            "update CUSTOMER_QUEUE " +
            " set CURRENT_EXECUTION_ATTEMPT = " + tqe.getInstance().getExecutionAttempt() +
            " where INSTANCE_ID = " + tqe.getInstance().getID() +
            "   and EVENT_QUEUE_ID = ?" +
            "   and CUSTOMER_ID = ?");

        topBuffer = new Object[BATCH_SIZE];
        bottomBuffer = new Object[BATCH_SIZE];
      }

      ustmt.setLong(1, nc.getEventQueueID());
      ustmt.setLong(2, nc.getCustomerID());
      ustmt.addBatch();

      if (Debug.CMV.isEnabled())
      {
        Debug.CMV.println("TQExe set customer_queue.cea=" + tqe.getInstance().getExecutionAttempt() +
            " for cid=" + nc.getCustomerID() + ",iid=" + tqe.getInstance().getID() + ",eqid=" + nc.getEventQueueID());
      }

      TQCustomer returnCustomer = null;
      
      returnCustomer = getAndSetNextBufferEntry(nc);
      // Recomputed after storing, from the already incremented count. For example, the 1st
      // customer goes to slot 0 and sets index to 1, and the 100th goes to slot 99 and sets index
      // to 0, which ends the batch.
      index = (int)(tql.getCount() % BATCH_SIZE);
      
      // If the index is zero then its time to unload         
      
      if (index == 0)
      {
        // A customer is handed out only after the batch holding its queue update has been executed
        // and committed. During the first batch nothing is returned, because the other buffer is
        // still empty.
        switchBuffersAndCommit();
      }
      
      return returnCustomer;      
    }
    else
    {
      // Non-recyclable instances write no queue updates. The log count is refreshed every 1000
      // customers.
      if (tql.getCount() % 1000 == 0)
      {
        tql.updateLog(utm);     
      }
      
      return nc;
    }    
  }

}
