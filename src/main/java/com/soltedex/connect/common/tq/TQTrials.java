package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.AbortTQException;
import com.soltedex.connect.common.db.BadTQException;
import com.soltedex.connect.common.db.DBTable;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.InstanceLogTable;
import com.soltedex.connect.common.db.InstanceQueueRow;
import com.soltedex.connect.common.db.InstanceQueueTable;
import com.soltedex.connect.common.db.InteractionRow;
import com.soltedex.connect.common.db.InteractionTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.Debug;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Random;

/**
 * Class containing methods that support the TQ trial logic.  For each
 * segment a trial size is computed from the interaction's trial type
 * (number of customers or percentage of the audience) and trial value.
 * Customers are then randomly sampled into the trial until the trial
 * size of their segment is reached, adjusting the sampling modulus as
 * the population is scanned.
 */
public class TQTrials extends CRMObject {

   private TQPrepSetup tqs = null;
   
   private TQRandomSegments tqrs = null;

   // these instance vars control the progress/selection of a trial stream,
   // indexed by segment order

   private Random randomStream = null;

   private long randomSeed = 0;

   /**
    * All per-segment arrays are indexed by segment order, which must be between 0 and 999. Order
    * 999 is treated as the control segment.
    */
   private int[] segMax = new int[999+1]; // targeted size of trial

   /**
    * Roughly one customer in segMod is sampled into the trial. This value is derived as population
    * divided by trial size.
    */
   private int[] segMod = new int[999+1]; // sample size ratio for trial

   private int[] segPop = new int[999+1]; // population size for trial

   private int[] trialCount = new int[999+1]; // counter for each trial stream

   /**
    * Checkpoints fall at halves of the population: 1/2, then 3/4, 7/8 and so on.
    */
   private int[] popCheckPoint = new int[999+1]; // points at which to adjust sample

   private int[] halfSteps = new int[999+1]; // number of adjustments done

   private int[] popScanned = new int[999+1]; // maintain counter to compare with checkpoint

   private int segmentOrder = 0; // segment order of last trial stream read


   public TQTrials(TQPrepSetup tqSetup) throws SQLException, BadTQException, AbortTQException {

      this.tqs = tqSetup;
      tqrs = tqs.getRandomSegments();
      initTrialInfo();
   }

   final void setSeed(long randomSeed) {

      // A seed of zero means no seed was given, so the current time is used instead. getSeed then
      // returns that time so the run can be reproduced.
      if (randomSeed == 0) {
         this.randomSeed = System.currentTimeMillis();
      }
      else {
         this.randomSeed = randomSeed;
      }

      this.randomStream = new Random(this.randomSeed);
   }

   final long getSeed() {
      return randomSeed;
   }

   private final int getTrialSize(int sOrder) {
      return segMax[sOrder];
   }

   private final int getTrialCount(int sOrder) {
      return trialCount[sOrder];
   }

   private final int getTrialMod(int sOrder) {
      return segMod[sOrder];
   }

   private final void setTrialMod(int sOrder, int segmentMod) {
      segMod[sOrder] = segmentMod;
   }

   private final void incrementPopScanned(int sOrder) {
      popScanned[sOrder]++;
   }

   private final void incrementTrialCount(int sOrder) {
      trialCount[sOrder]++;
   }


   public void close() {
      // Do nothing; no resources are held.
   }


   private void initTrialInfo() throws SQLException, AbortTQException, BadTQException {

      TransactionManager tm = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      int i = 0;

      int trialType = 0;
      int trialValue = 0;

      DBTable dtrs = null;

      try {

         // read the trial type, trial value and segment order
         // for the segment of each instance

         tm = Database.getDB().getTransactionManager();

         // The interaction id is built into the SQL text, while the segment id is bound for each
         // instance. Null columns come back as 0.
         stmt = tm.prepareStatement("select\t" + Database.getSQLFunction().getNVL("I.TRIAL_TYPE_CODE", "0") + " TRIAL_TYPE_CODE," +
                                                 "\t    " + Database.getSQLFunction().getNVL("S.SEGMENT_ORDER", "0") + " SEGMENT_ORDER," +
                                                 "\t\tI.CAMPAIGN_ID," +
                                                 "\t    " + Database.getSQLFunction().getNVL("I.TRIAL_VALUE", "0") + " TRIAL_VALUE " +
                                                 "  from INTERACTION_MASTER I,SEGMENT_MASTER S " +
                                                 " where INTERACTION_ID = " + tqs.getInstance().getInteractionID() +
                                                 "   and S.SEGMENT_ID = ?");
         SegmentModelRow segModelRow = tqs.getSegmentModel();
         boolean isEqualSizedSegmentModel = false;
         if (segModelRow != null) {
	         isEqualSizedSegmentModel = segModelRow.getType() == SegmentModelRow.RANDOM_EQUAL;
         }       

         for (i = 0; i < tqs.getInstances().size(); i++) {

            InstanceQueueRow ir = tqs.getInstance(i);

            stmt.setLong(1, ir.getSegmentID());

            rs = stmt.executeQuery();

            dtrs = new DBTable(rs);
    
            if (dtrs.next()) {

               if (tqs.useSegmentation()) {
                  // When segmentation is off, every instance shares stream 0, so later instances
                  // overwrite what earlier ones set.
                  segmentOrder = dtrs.getInt("SEGMENT_ORDER");
               }
               else {
                  segmentOrder = 0;
               }

               trialType = dtrs.getInt("TRIAL_TYPE_CODE");

               // This relies on the segmentOrder field set just above, because getTrialValues
               // reads it for random segments.
               trialValue = getTrialValues(dtrs.getInt("TRIAL_VALUE"), trialType, ir.getSegmentID());

   
               segMax[segmentOrder] = trialValue;
    
               if (trialValue != 0) {

                  if (tqs.useSegmentation()) {
                     // this assumes that countable segments also have a count job in the TQ
                     segPop[segmentOrder] = tqs.getSegmentCount(ir.getSegmentID()) - customersTrialed(ir);
                  }
                  else {
                     // only possible for single segment, no count job in this case
                     segPop[segmentOrder] = tqs.getCampaignCount() - customersTrialed(ir);
                  }

                  // For example, a population of 10000 with a trial of 500 gives a modulus of 20.
                  // A trial larger than the population gives 0, which is raised to 1 below.
                  segMod[segmentOrder] = segPop[segmentOrder] / trialValue;
               }

               // a zero trial size or audience is only allowed for the control segment (999)
               // when the segment model is not equal sized
               if (trialValue == 0 && (isEqualSizedSegmentModel || segmentOrder != 999) ) {
                  // A zero trial or population is only allowed for the control segment 999, and
                  // only when the segment model is not of type 2.
                  throw new BadTQException("Trial size was zero");
               }

               if (segPop[segmentOrder] == 0 && (isEqualSizedSegmentModel || segmentOrder != 999) ) {
                  throw new BadTQException("No audience left to trial; all customers have been targeted");
               }
      
               // corner case: population smaller than trial size gives a zero modulus

               if (segMod[segmentOrder] == 0) {
                  segMod[segmentOrder] = 1;
               }
            }
         }
      }
      finally {
         Database.close(rs);
         // This assumes tm was obtained. If getTransactionManager throws, tm stays null and this
         // line would fail.
         tm.yieldStatement(stmt);
         tm.close();
      }
   }
   
   
	// Computes the trial size of a segment from the trial value and trial type
	private int getTrialValues(int trialValue, int trialType, long segmentID) 
	throws AbortTQException, BadTQException {

		int trialSize = 0;
		
	   switch (trialType) {
	      case 1: // N customers
	
	         // A trial of type 1 splits N customers evenly across the instances. For example, 1000
	         // over 3 instances rounds to 333 each.
	         trialSize = Math.round( (float) trialValue / tqs.getInstances().size() );
	    
	         break;
	    
	      case 2: // N percent of population 
	 		if(tqs.useRandomSegments()){
				// For type 2, for example, 10 percent of a 2345-customer base rounds to 235.
				trialSize = (int) Math.round( (float)trialValue * tqrs.getRandomSegmentSize(segmentOrder)/100.0) ;	    
	    	}        
	         else if (tqs.useSegmentation()) {
	            trialSize = (int) Math.round( (float) trialValue * tqs.getSegmentCount(segmentID) / 100.0 );
	         }
	         else {
	            trialSize = (int) Math.round( (float) trialValue * tqs.getCampaignCount() / 100.0 );
	         }
	    
	         break;
	    
	      default:
	         throw new BadTQException("Invalid trial type: " + trialType);
	   }	
		
		return trialSize;
	}


   /**
    * Counts customers already targeted by earlier trial instances in the campaign, filtered to the
    * same segment when segmentation is on. Those customers are taken off the population that can
    * still be sampled.
    */
   private int customersTrialed(InstanceQueueRow iqr) throws BadTQException {

      VArray vir = null;

      int trialed = 0;

      // if segmentation on, only count instances of the same segment

      boolean isSegmentUsed = tqs.useSegmentation();

      if (isSegmentUsed) {
         vir = InteractionTable.getInstance().getTrialsInSameOrGroupSegment(iqr.getInteraction().getCampaignID(), iqr.getSegmentID());
      }
      else {
         vir = InteractionTable.getInstance().getTrialsInCampaign(iqr.getInteraction());
      }

      for (int i = 0; i < vir.size(); i++) {

         InteractionRow ir = (InteractionRow) vir.elementAt(i);

         VArray iqrv = InstanceQueueTable.getInstance().getAll(ir);

         for (int j = 0; j < iqrv.size(); j++) {

            InstanceQueueRow iqro = (InstanceQueueRow) iqrv.elementAt(j);

            if (isSegmentUsed) {

               if (iqro.getSegmentID() != iqr.getSegmentID()) {
                  continue;
               }
            }
            
            trialed += InstanceLogTable.getInstance().getCustomersTargeted(iqro.getID());
         }
      }

      return trialed;
   }


   final void checkTrialProgress(int segOrder) {

      // Nothing is done between checkpoints, or once the checkpoint is past 99% of the population,
      // which stops endless tiny halving steps. If segPop is 0, the division yields NaN or
      // infinity rather than throwing.
      if (popScanned[segOrder] < popCheckPoint[segOrder] || (double) popCheckPoint[segOrder] / segPop[segOrder] > 0.99) {
         return;
      }

      // The first pass only sets the first checkpoint at half the population. No trial progress
      // exists to compare against yet.
      if (halfSteps[segOrder] > 0) { // omit on first pass
         adjustTrialMod(segOrder);
      }

      final double half = 0.5;

      // The increment halves each time. For example, with a population of 1000, the checkpoints
      // fall at 500, 750 and 875.
      popCheckPoint[segOrder] += (int) (segPop[segOrder] * Math.pow(half, ++halfSteps[segOrder]));

      Debug.TQVV.println("trial progress: segOrder=" + segOrder + ", modulus=" + segMod[segOrder] + ", trial%= " + ((float)trialCount[segOrder])*100.0/((float)segMax[segOrder]) + ", pop%=" + ((float)popScanned[segOrder])*100.0/((float)segPop[segOrder]));
   }


   final void adjustTrialMod(int segOrder) {
      
      double trialed = trialCount[segOrder];

      final double half = 0.5;

      // expected trial count at the current checkpoint
      double trialCheckPoint = 0;
      // The expected count is segMax times the sum of 1/2 to the power i. For example, after two
      // steps with a trial of 400, that is 200 + 100 = 300.
      for (int i = 1; i <= halfSteps[segOrder]; i++) {
         trialCheckPoint += segMax[segOrder] * Math.pow(half, i);
      }

      // The modulus is scaled by actual over expected trial count, so falling behind makes it
      // smaller and sampling happens more often. The value is kept at 1 or more so the modulo
      // below stays valid.
      setTrialMod(segOrder, Math.max(1, (int) Math.round(getTrialMod(segOrder) * trialed / trialCheckPoint)));
   }


   final boolean segmentAtLimit(int segOrder) {
      return (getTrialCount(segOrder) >= getTrialSize(segOrder));
   }


   final boolean excludeFromAudience(int segOrder) {
      
      // Every scanned customer counts toward progress, even those found after the limit is
      // reached.
      incrementPopScanned(segOrder);

      if (segmentAtLimit(segOrder)) {
         return true;
      }

      // nextLong may be negative, but its remainder is still 0 with probability of about 1 in
      // segMod.
      if ((randomStream.nextLong() % getTrialMod(segOrder)) == 0) {
         incrementTrialCount(segOrder);
         checkTrialProgress(segOrder);
         return false; // include
      }
      else {
         checkTrialProgress(segOrder);
         return true; // exclude
      }
   }
}
