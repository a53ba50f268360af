/*
 * Builds the SQL text that selects the customers for one prepared setup. The static getSQL makes a
 * one-use instance whose getSQL picks a route: fixed queries from TQStaticQuery for staging,
 * single-customer events and later curriculum messages, or else a dynamic query. That query takes
 * pieces from getBaseSQL, optionally unions a seed list in front, excludes later pieces through
 * Database.MINUS or NOT IN, then adds a subtraction clause and ordering. The fields addSeedList
 * and unioned are set while the base is built and read afterwards, and parentheses opened in one
 * method are closed in another, depending on includeSeedForAll.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.EventQueueRow;
import com.soltedex.connect.common.db.EventQueueTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.tq.IncludeSeedList;

import java.sql.SQLException;
import java.util.ArrayList;

class TQAssembly extends CRMObject {
    private TQPrepSetup tqSetup = null;
    /**
     * Set by getMutualExclusionPieces and read by getBaseSQL on the first piece to decide on the
     * seed union; it stays false if the segment loop visits no segments.
     */
    private boolean addSeedList = false;
    /**
     * Read once at construction with getValueNoCache; it allows the seed list for any non-trial
     * setup and drives the extra parentheses and the wrp alias in several methods.
     */
    private boolean includeSeedForAll = false;
    /**
     * Becomes true in getBaseSQL once a seed union or an exclusion group is written;
     * getDynamicQuery then leaves out the plain order by 1.
     */
    private boolean unioned = false;

    private TQAssembly(TQPrepSetup tqSetup) {
        this.tqSetup = tqSetup;
        this.includeSeedForAll= IncludeSeedList.getInstance().getValueNoCache();
    }

    /**
     * A new instance per call gives each setup fresh flags; any SQLException or BadTQException
     * from the chosen builder passes straight through.
     */
    static public String getSQL(TQPrepSetup tqSetup)
        throws SQLException, BadTQException
    {
        TQAssembly tqa = new TQAssembly(tqSetup);
        return tqa.getSQL();
    }

    private String getSQL()
        throws SQLException, BadTQException
    {
        // Staging of a non-event instance takes the stage-now query at once; event-based instances
        // fall through, and for event-type campaigns getEvent checks the staging flag on the event
        // queue row.
        if (tqSetup.isStageNow() && !tqSetup.getInstance().isEventBased()) {
            // shortcuts
            return TQStaticQuery.getStageNow(tqSetup);
        }

        switch (tqSetup.getCampaignType()) {
        case CampaignRow.EVENT_CAMPAIGN:
        case CampaignRow.SUBSCRIBE_CAMPAIGN:
        case CampaignRow.UNSUBSCRIBE_CAMPAIGN:
            // A single customer gets the plain single-customer event query when
            // existsInteractionWithEtBounceCampaign is true for the campaign or the setup is
            // staging; otherwise that query is narrowed to rows the dynamic query also returns,
            // matched by event queue id, by customer id, or through an inner join.
            if (tqSetup.isSingleCustomer()) {
                // single cust case 
		if(!InteractionTable.getInstance().existsInteractionWithEtBounceCampaign(tqSetup.getInstance().getInteraction().getCampaign().getID()) && (!tqSetup.isStageNow()) ) {
                if (tqSetup.getInstance() != null && tqSetup.getInstance().isRecyclable() ) 
		{
               // With an event on the segment model, getBaseSQL selects event queue ids instead of
               // its usual select list, so the match here is on EVENT_QUEUE_ID.
               if ( tqSetup.getSegmentModel().getEventID() != 0 ){
		return TQStaticQuery.getSingleCustomerEvent(tqSetup, null) + 
		    " AND eq.EVENT_QUEUE_ID in (" +
		    getDynamicQuery() + ") "; 
        
	        }
		// getSingleCustomerEvent receives this builder, and the builder's text is appended after
		// the join, so any where clause it holds comes after the inner join on CUSTOMER_ID.
		StringBuilder whereSB = new StringBuilder();
                return TQStaticQuery.getSingleCustomerEvent(tqSetup, whereSB) + 
		    " INNER JOIN (" + getDynamicQuery() + ")  b on b.CUSTOMER_ID=eq.CUSTOMER_ID \n" + 
		    whereSB.toString();
		}
		else  {
               
						return TQStaticQuery.getSingleCustomerEvent(tqSetup, null) + 
						" AND CUSTOMER_ID in (" +
						getDynamicQuery() + ") "; 
		}
		} 
		return TQStaticQuery.getSingleCustomerEvent(tqSetup, null); 
            } else if (tqSetup.getInstance().isEventBased()) {
                // getEvent can still choose the stage-now query if the event queue row is staging.
                return getEvent();
            }
            // Event, subscribe and unsubscribe setups that are neither single-customer nor
            // event-based fall through to the dynamic query.
            break;
        case CampaignRow.CURRICULUM_CAMPAIGN:
            // Only curriculum messages after the first use the next-curriculum query; message 1 is
            // built dynamically.
            if (tqSetup.getInstance().getInteraction().getCurriculumMessageNumber() > 1) {
                return TQStaticQuery.getNextCurriculum(tqSetup);
            }
            break;
        }

        return getDynamicQuery();
    }

    /**
     * getBaseSQL must run first because it sets unioned, which the ordering at the end reads.
     * Ordering is skipped for single-customer event, subscribe and unsubscribe setups;
     * all-segments preparation gets order by 1,2, and otherwise order by 1 is added only when
     * nothing was unioned or subtracted.
     */
    private String getDynamicQuery()
        throws SQLException, BadTQException
    {
        String sql = getBaseSQL();

        ArrayList<String> fields = new ArrayList<String>();
        // The fields list starts empty and is read only after this call; a null result means there
        // is nothing to subtract.
        String subtractSQL = TQSubtraction.getSQL(tqSetup, "cqd", fields);

        if (Database.isMySql()) {
            if (subtractSQL != null) {                
                // On MySQL the base query is wrapped as derived table cqd and re-selected column
                // by column; for fields A and B this starts as select cqd.A,cqd.B from (.
                StringBuffer fsb = new StringBuffer("select ");
                boolean first = true;
                for (String field: fields) {
                    fsb.append(first ? "" : ",").append("cqd.").append(field);
                    first = false;
                }

                fsb.append(" from (").append(sql);
                // Closes the ( that the base builders open after the seed union when
                // includeSeedForAll is on outside trials.
                if (includeSeedForAll  && !tqSetup.isTrial()) {
                    fsb.append(") \n");
                }

                int imax = tqSetup.getInstances().size();
                // With includeSeedForAll and at most one instance, this closes the wrp table that
                // getBaseSQL leaves open when includeSeedForAll is on.
                if (includeSeedForAll  && imax < 2) {
                    fsb.append(" ) wrp ");
                }

                fsb.append(")")
                   .append(" cqd ")
                   .append("\n");
                
                // Follow-ups drop customers returned by the subtraction query through NOT IN;
                // other setups get the subtraction text appended right after the cqd alias.
                if (tqSetup.isFollowup()) {
                    fsb.append(" where CUSTOMER_ID not in (")
                       .append(subtractSQL)
                       .append(") \n");
                } else {
                    fsb.append(subtractSQL).append("\n");
                }
                sql = fsb.toString();
            
            } else {
                // Without subtraction the same closings apply, except that the wrp table is closed
                // whenever includeSeedForAll is on, whatever the instance count.
                if (includeSeedForAll  && !tqSetup.isTrial()) {
                    sql += ") \n";
                }
                if (includeSeedForAll ) {
                    sql += " ) wrp ";
                }
            }
        } else {
            // On other databases the subtraction text goes straight onto the base query, and no
            // wrp or cqd wrapping is used.
            if (subtractSQL != null) {
                sql += subtractSQL;
            }

            if (includeSeedForAll  && !tqSetup.isTrial()) {
                sql +=  ") \n";
            }
        }

        // no order by for single cust
        if ((tqSetup.getCampaignType() == CampaignRow.EVENT_CAMPAIGN || tqSetup.getCampaignType() == CampaignRow.SUBSCRIBE_CAMPAIGN
	     || tqSetup.getCampaignType() == CampaignRow.UNSUBSCRIBE_CAMPAIGN)
	     && tqSetup.isSingleCustomer()) {
        } else if (tqSetup.prepAllSegments()) {
            // order by segment first, then by customer
            sql += " order by 1,2";
        } else if (!unioned && subtractSQL == null) {
            //neither seed or subtraction cases requires ordering
            sql += " order by 1";
        }

        return sql;
    }

    private String getEvent()
        throws SQLException, BadTQException
    {
        // Loads the event queue row for the setup's event queue id; a staging row takes the fixed
        // stage-now query, and any other row takes the dynamic query.
        EventQueueRow eqr =
            (EventQueueRow) EventQueueTable.getInstance().
            getRow(tqSetup.getEventQueueID());
        if (eqr.isStaging()) {
            return TQStaticQuery.getStageNow(tqSetup);
        }

        return getDynamicQuery();
    }

    /**
     * Returns the audiences for getBaseSQL, which keeps the first one and excludes all later ones
     * from it. It must not be used when all segments are prepared.
     */
    private ArrayList<TQAudience> getMutualExclusionPieces()
        throws SQLException, BadTQException
    {
        Debug.kcassert(!tqSetup.prepAllSegments());

        InstanceQueueRow ir = tqSetup.getInstance();
        TQAudience tqa = null;
        TQMutualExclusionAnalyzer tqmea  = null;
        ArrayList<TQAudience> vSQL = new ArrayList<TQAudience>();

        if (tqSetup.useSegmentation()) {
            // Segments are walked from the end of the list backwards. The segment whose order
            // equals originalOrder must be reached before any other, because only that branch
            // creates tqmea.
            VArray srv = TQSegmentModel.getLowerOrderSegments(ir.
                                                              getSegmentID());
            long originalOrder = ir.getSegment().getOrder();

            int i = srv.size();
            while (--i >= 0) {
                SegmentRow sr = (SegmentRow) srv.elementAt(i);

                tqa = new TQAudience(tqSetup, sr.getID());
                // Seeds are allowed only when the instance's own segment has order 1; every pass
                // sets the same value.
                addSeedList = (originalOrder == 1L)
                    ? true : false;

                // Order 1, follow-ups and assured exclusion keep just the first audience visited
                // and stop.
                if (originalOrder == 1L ||
                    tqSetup.isFollowup() || tqSetup.mutualExclusionAssured()) {
                    // mutual exclusion is assured by origin and, or definition
                    vSQL.add(tqa);
                    break;
                }

                // Order 999 keeps every lower-order segment without analysis.
                if (originalOrder == 999L) {
                    vSQL.add(tqa);
                    continue;
                }

                if (sr.getOrder() == originalOrder) {
                    tqmea = new TQMutualExclusionAnalyzer(tqa.getTQComponents());
                } else {
                    tqmea.setCompareElement(tqa.getTQComponents());
                }
                // A segment is added only when the analyzer does not report it mutually exclusive
                // with the reference components.
                if (tqmea.isMutuallyExclusive()) {
                    continue;
                }

                vSQL.add(tqa);
            }
            return vSQL;
        }

        // Without segmentation, a single audience with segment 0 is returned and addSeedList is
        // set true.
        tqa = new TQAudience(tqSetup);
        vSQL.add(tqa);
        addSeedList = true;
        return vSQL;
    }

    /**
     * Builds one instance's segment query with that instance's select list; called only from
     * getBaseSQLForAll, and the segment id must be non-zero.
     */
    private String getUnionedPiece(InstanceQueueRow ir) throws SQLException, BadTQException {
        TQAudience tqa = null;

        Debug.kcassert(ir.getSegmentID() != 0);

        tqa = new TQAudience(tqSetup, ir);
        String _selectSql = TQSelectLists.
            getSelect(tqa.getTQComponents().getSelectTable(), ir);
        String _audienceSql = tqa.getSQL();
        return _selectSql + _audienceSql;
    }


    /**
     * With pieces P0, P1 and P2 and no seed, other databases get P0 MINUS ( P1 union P2 ), and
     * MySQL gets select W from ( P0 ) wrp where (W) not in ( P1 union P2 ), where W is the
     * wrp-aliased field list. A seed list, when added, is unioned in front of P0.
     */
    private String getBaseSQL()
        throws SQLException, BadTQException
    {
        if (tqSetup.prepAllSegments()) {
            return getBaseSQLForAll();
        }

        StringBuffer sb = new StringBuffer(4000);
        String selectWrapFields = "";

        ArrayList<TQAudience> vSQL = getMutualExclusionPieces();

        Debug.kcassert(vSQL != null);

        for (int i = 0; i < vSQL.size(); i++) {
            TQAudience tqa = vSQL.get(i);

            /* On MySQL the pieces are wrapped with the alias "wrp" so that
             * the selected fields can be matched by their alias names;
             * all prepared select lists must have alias names
             * (we expect no-alias case on Oracle)
            */
            if (Database.isMySql()) {
                // Recomputed for each piece, so the not in clause written at i == 1 uses the
                // second piece's field list.
                selectWrapFields = TQSelectLists.
                    getSelectFieldListWithAlias(tqa.getTQComponents().getSelectTable(), "wrp");
                if (i == 0) {
                    sb.append("select ").append(selectWrapFields).append(" from (");
                }
            }
            String _selectSql = null;
            if (tqSetup.getSegmentModel() != null &&
                    tqSetup.getSegmentModel().getEventID() != 0) {
                _selectSql = TQSelectLists.getSelectEventQueueId();
            } else {
                _selectSql = TQSelectLists.
                    getSelect(tqa.getTQComponents().getSelectTable());
            }
            String _audienceSql = tqa.getSQL();
            String sql = _selectSql + _audienceSql;

            // The seed list goes ahead of the first piece for main setups where addSeedList is
            // true, or for any non-trial setup when includeSeedForAll is on; the extra ( is closed
            // in getDynamicQuery.
            if (i == 0 && ((addSeedList && tqSetup.isMain()) || (includeSeedForAll  && !tqSetup.isTrial()))) {
                String _seedSql = TQStaticQuery.getSeedList(tqSetup, includeSeedForAll );
                sb.append(_seedSql);
                sb.append("union \n");
                if (includeSeedForAll ) {
                    sb.append("( \n");
                }

                unioned = true;

            } else if (i == 1) {
                if (Database.isMySql()) {
                    Debug.kcassert(selectWrapFields != null && selectWrapFields.length() > 0,
                            "Select field list has to be valid");
                    // With includeSeedForAll, the exclusion becomes a condition on
                    // CUST_SUBSCRIPTION.CUSTOMER_ID instead of closing the wrp table.
                    if ( includeSeedForAll ) {
                        sb.append(" and CUST_SUBSCRIPTION.CUSTOMER_ID not in ( \n")
                        ;
                    } else {
                        sb.append(") wrp where (" + selectWrapFields + ") not in ( \n");
                    }
                    
                } else {
                    sb.append(Database.MINUS + " ( \n");
                }
                unioned = true;

            } else if (i > 1) {
                sb.append("union \n");
            }

            // Once a union or exclusion is written, an audience whose components have minus tables
            // is parenthesised so that its own set operations stay grouped.
            if (unioned && tqa.isSubqueryUnioned()) {
                sb.append("(" + sql + ") \n");
            } else {
                sb.append(sql);
            }
        }

        // A single piece never reaches the i == 1 branch, so its wrp table is closed here; with
        // more pieces, the group opened at i == 1 is closed just below.
        if (Database.isMySql() && vSQL.size() == 1 && !includeSeedForAll ) {
            sb.append(" ) wrp ");
        }
        if (vSQL.size() > 1) {
            sb.append(") \n");
        }

        return sb.toString();
    }

    /**
     * Unions one piece per instance, each built by getUnionedPiece, after an optional seed list
     * built from the first instance; no exclusion is applied between segments. Segmentation must
     * be on.
     */
    private String getBaseSQLForAll()
        throws SQLException, BadTQException
    {
        StringBuffer sb = new StringBuffer(4000);

        Debug.kcassert(tqSetup.useSegmentation());
        
        int imax = tqSetup.getInstances().size();

        for (int i = 0; i < tqSetup.getInstances().size(); i++) {
            InstanceQueueRow ir = tqSetup.getInstance(i);

            if (i == 0 && (tqSetup.isMain() || (includeSeedForAll  && !tqSetup.isTrial()))) {
                String _seedSql = TQStaticQuery.getSeedList(tqSetup, ir, includeSeedForAll );
                sb.append(_seedSql);
                sb.append("union \n");
                if (includeSeedForAll ) {
                    sb.append("( \n");
                }
            }
            if (i > 0) {
                // On MySQL with includeSeedForAll, the pieces are separated by ) union ( so each
                // one stays in its own parentheses.
                if (Database.isMySql() && includeSeedForAll  && imax > 1) {
                    sb.append(") \n union \n ( \n");
                } else {
                    sb.append("union \n");
                }
            }
            sb.append(getUnionedPiece(ir));
        }

        return sb.toString();
    }
}
