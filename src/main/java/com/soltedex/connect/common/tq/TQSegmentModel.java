package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.SegmentModelTable;
import com.soltedex.connect.common.db.SegmentRow;
import com.soltedex.connect.common.db.SegmentTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * TQSegmentModel class handles segment model related functions like managing
 * segment parent and child relationships and getting targeting query IDs.
 */
public class TQSegmentModel extends CRMObject {

    /**
     * Default and only constructor.
     */
    private TQSegmentModel() {
    }

    /**
     * Gets the targeting query IDs from a parent segment of a segment up till
     * top level of all segments.
     * 
     * @param segmentID
     *                Unique ID of the segment of which parents are needed
     * @return A vector array of Long instances that indicate targeting
     *         condition IDs of the parent segments at all segmentation levels.
     * @throws SQLException
     *                 If DB error occurs with execution of the SQL statement
     * @throws BadTQException
     *                 If targeting query has a syntax error
     */
    public static VArray getTargetingQueryIDs(long segmentID)
            throws SQLException, BadTQException {
        TransactionManager tm = Database.getDB().getTransactionManager();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        VArray vtq = new VArray();
        long nextSegmentID = segmentID;

        try {
            Debug.TQVV.println("Processing segment " + segmentID);
            // NVL turns a null parent into -1, which is the loop's stop value at the top-level
            // segment.
            stmt = tm.prepareStatement("SELECT "
                    + Database.getSQLFunction().getNVL("SEG_PARENT_ID", "-1")
                    + " SEG_PARENT_ID,"
                    + "  TARGETING_QUERY_ID" + "  from SEGMENT_MASTER"
                    + " where SEGMENT_ID = ?");
            // Walks from the given segment up through its parents; the result starts with the
            // segment's own query ID and ends with the top level.
            while (nextSegmentID != -1L) {
                stmt.setLong(1, nextSegmentID);
                rs = stmt.executeQuery();
                if (rs.next()) {
                    nextSegmentID = rs.getLong(1);
                    vtq.addElement(new Long(rs.getLong(2))); // null tq
                                                             // translates to
                                                             // 0L
                } else {
                    // A parent ID with no row stops the walk with an error instead of returning a
                    // partial chain.
                    throw new BadTQException("Orphaned segment id = "
                            + nextSegmentID);
                }
                // The statement is reused for each level, so each result set is closed before the
                // next query.
                Database.close(rs);
            }
            return vtq;
        } finally {
            Database.close(rs);
            tm.yieldStatement(stmt);
            // The transaction manager is closed here on every path, so callers must not reuse it.
            tm.close();
        }
    }

    /**
     * Gets a list of all segments that are of less order than a particular
     * segment.
     * 
     * @param segmentID
     *                Unique identifier of a segment whose lower order segments
     *                are being sought
     * @return All segments that are of order lower then a particular segment
     * @throws BadTQException
     *                 If a corresponding RowTable could not be found for a
     *                 particular segment model type
     */
    public static VArray getLowerOrderSegments(long segmentID)
            throws BadTQException {
        SegmentRow segment = (SegmentRow) SegmentTable.getInstance().getRow(
                segmentID);
        if (segment == null) {
            throw new BadTQException("Segment " + segmentID + "does not exist or has been deleted.");
        }

        SegmentModelRow segmentModel = (SegmentModelRow) SegmentModelTable.getInstance().getRow(segment.getSegmentModelID());
        VArray srv = SegmentTable.getInstance().getRows(segmentModel);

        int i = srv.size();
        // Trims from the tail and stops at the first row not above the segment's order, so this
        // relies on rows coming back in ascending order.
        while (--i >= 0) {
            SegmentRow sr = (SegmentRow) srv.elementAt(i);
            if (sr.getOrder() <= segment.getOrder()) {
                break;
            }
            srv.removeElementAt(i); // parent segment + up levels
        }

        return srv;
    }
}
