package com.soltedex.connect.common.biz.subscription;

/**
 * This class contains business rules needed for subscriptions.
 */

public class SubscriptionBizRule {

   /**
    * This method calculates a random id number in the range [lowerLimit, upperLimit].
    * @param lowerLimit Lower bound (inclusive).
    * @param upperLimit Upper bound (inclusive).
    * @return Calculated random id.
    */
   public static long calculateRandomId(int lowerLimit, int upperLimit) {
       // A new generator per call; all instances share the static buffer, so only the bounds are
       // per instance.
       RandomIntGenerator random = new RandomIntGenerator(lowerLimit, upperLimit);
       return random.getRandomInt();
   }

}
