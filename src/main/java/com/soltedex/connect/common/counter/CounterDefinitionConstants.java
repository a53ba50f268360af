/*
 * Builds one shared CounterDefinition per measured quantity, each labelled by a component name, a
 * group label and a subtype label, and tagged with one of the AGG_TYPE codes. The component
 * strings come first, then the codes, then the definitions, grouped by component under banner
 * comments. All fields are static, so each definition is created once, in textual order, when the
 * class initializes; that is why REALTIME_COUNTERS at the end can list earlier fields. Every entry
 * in that array is tagged AGG_TYPE_SUM. init() only forwards to DNSCounterDefinition.init(), but
 * calling it forces this class to initialize first.
 */
package com.soltedex.connect.common.counter;

import com.solritra.common.counter.CounterDefinition;
import com.solritra.common.net.dns.DNSCounterDefinition;

/**
 * Holds no instance state; callers reach everything through static fields such as
 * CounterDefinitionConstants.MS_EVENT_SEND_SUCCESS, so the class works as a shared catalogue
 * rather than an object to pass around.
 */
public class CounterDefinitionConstants
{
    //Application Components
    public static final String MAIL_SENDER = "Mail Sender";

    /**
     * Component label for the PR_ counters, which pair an entry count with a milliseconds sum for
     * each log kind, from the composer log through the SMS receiver log.
     */
    public static final String PROFILER = "Profiler";
    /**
     * Component label passed by all four CM_ definitions under the field name as written, so
     * renaming the field means editing each of those definitions too.
     */
    public static final String CONVERSATION_MANATER = "Conversation Manager";

    /**
     * Only DBM_ROWS_PURGED passes this label; the DBM_CUST_ definitions near the top are filed
     * under PROFILING_TARGET instead, so they do not appear under this component name.
     */
    public static final String DBM = "DB Manager";
    /**
     * The MR_ counters reference this constant, while the MPMR_ counters repeat the same text as a
     * string literal, so editing this value alone would put the two sets under different component
     * names.
     */
    public static final String MAIL_RECEIVER_PROCESSOR = "Mail Receiver/Processor";
    /**
     * Component label for the six TR_ counters covering clicks, open detection and conversions;
     * only the success and detection ones are in REALTIME_COUNTERS.
     */
    public static final String TRACKER = "Tracker";
    /**
     * The field name and its label text differ; only the TQ_ definitions pass it, and the label
     * text is what each CounterDefinition stores.
     */
    public static final String TQ = "Customer Targeting";
    /**
     * Used by the two DNS_HOSTLIST_CACHE counters below; the DNSCounterDefinition class set up
     * from init() is separate and is not built from this constant here.
     */
    public static final String DNS = "DNS";
    /**
     * Component label for the ST_ counters, one unprocessed-entry count per log kind, whose
     * subtypes line up with the PR_ counters of the same log.
     */
    public static final String STORAGE = "Storage";
    /**
     * Shared by the prepared statement cache counters, the transaction manager cache counters and
     * DB_CONNECTION_FAILURE, which are told apart by group and subtype labels.
     */
    public static final String DB = "Database";
    /**
     * Only MA_MESSAGES_ARCHIVED passes this label, even though it is declared inside the storage
     * block.
     */
    public static final String MESSAGE_ARCHIVER = "Message Archiver";
    /**
     * Code refers to this label through EVENT_LOADER while the text it carries is Event Listener;
     * all eight EL_ definitions, the plain and the JMS ones, pass it.
     */
    public static final String EVENT_LOADER = "Event Listener";
    /**
     * Every DBM_CUST_ definition passes this label, not DBM, so they group apart from
     * DBM_ROWS_PURGED.
     */
    public static final String PROFILING_TARGET = "Profile Target Tables";
    /**
     * Used by the SMPP_ send counters, including the duplicate and not-profiled delivery counters
     * that sit under their own banner just after the mail sender block.
     */
    public static final String SMPP_SENDER = "Smpp Sender";
    /**
     * Shared by the MPSMPP_, SR_ and MPSR_ definitions, so every SMS receive-side count and timing
     * sits under this one component name.
     */
    public static final String SMPP_RECEIVER_PROCESSOR = "SMPP Receiver/Processor";
    /**
     * Only the five FX_ event definitions pass this label; fax has no per-attempt message counters
     * here.
     */
    public static final String FAX_SENDER = "Fax Sender";
    /**
     * APNS_ counters use it; their message set has no retry failure counters and no
     * temporary-failure or retry time counters, unlike the mail and SMPP sets.
     */
    public static final String APNS_SENDER = "APNS Sender";
    /**
     * TWITTER_ counters use it, with the same reduced message set as APNS: first attempt outcomes,
     * retry sent, and two time sums.
     */
    public static final String TWITTER_SENDER =  "Twitter Sender";
    /**
     * C2DM_ counters use it, with the same eleven-definition shape as the APNS and Twitter sets.
     */
    public static final String C2DM_SENDER =  "C2DM Sender";
    /**
     * VOX_ counters use it, the last sender set declared before REALTIME_COUNTERS.
     */
    public static final String VOX_SENDER =  "VOX Sender";
    //Aggregate Type Values.
    public static final int AGG_TYPE_INVALID = 0;   //Invalid value. 
    /**
     * Tag for readings that are added up; every COUNT, TOTALS, time-sum, rate and cache counter in
     * this class passes it. Neither AGG_TYPE_INVALID nor AGG_TYPE_AVERAGE is passed by any
     * definition here.
     */
    public static final int AGG_TYPE_SUM = 1;       //COUNT, TOTALS, SUM etc.
    /**
     * Passed only by definitions whose subtype label is MAX, such as MS_EVENT_SEND_TIME_MAX; label
     * and code agree in each case, which keeps the displayed name consistent with the aggregation.
     */
    public static final int AGG_TYPE_MAX = 2;       //MAX
    /**
     * Passed only by definitions whose subtype label is MIN, the first member of each MIN, MAX,
     * TOTALS time triple.
     */
    public static final int AGG_TYPE_MIN = 3;       //MIN
    /**
     * No definition in this class uses AVERAGE; an average can instead come from a TOTALS sum over
     * its COUNT, for example 600 ms over 4 calls is 150 ms.
     */
    public static final int AGG_TYPE_AVERAGE = 4;   //AVERAGE

/************************************************** DB Manager Metrics *************************************** **/
    public static final CounterDefinition DBM_CUST_RECENT_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "NUMBER OF TARGET PROFILING CALLED", "COUNT", AGG_TYPE_SUM);
    /**
     * Each timing block has a COUNT definition followed by MIN, MAX and TOTALS; the subtype label
     * and the aggregation code match in every triple, here MIN with AGG_TYPE_MIN.
     */
    public static final CounterDefinition DBM_CUST_RECENT_TIME_MIN = new CounterDefinition(
        PROFILING_TARGET, "MIN TIME of TARGET PROFILING", "MIN", AGG_TYPE_MIN);
    /**
     * The MAX member of the RECENT triple, tagged AGG_TYPE_MAX to match its label.
     */
    public static final CounterDefinition DBM_CUST_RECENT_TIME_MAX =  new CounterDefinition(
        PROFILING_TARGET, "MAX TIME of TARGET PROFILING", "MAX", AGG_TYPE_MAX);
    /**
     * TOTALS carries AGG_TYPE_SUM, the same code as the COUNT definition before it, so the two
     * differ only in their group and subtype labels.
     */
    public static final CounterDefinition DBM_CUST_RECENT_TIME_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "Total TIME of TARGET PROFILING", "TOTALS", AGG_TYPE_SUM);
    /**
     * The INTEREST set repeats the component, both labels and the codes of the RECENT set above;
     * within this class only the field reference distinguishes the two.
     */
    public static final CounterDefinition DBM_CUST_INTEREST_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "NUMBER OF TARGET PROFILING CALLED", "COUNT", AGG_TYPE_SUM);
    /**
     * Same MIN labels and code as DBM_CUST_RECENT_TIME_MIN.
     */
    public static final CounterDefinition DBM_CUST_INTEREST_TIME_MIN = new CounterDefinition(
        PROFILING_TARGET, "MIN TIME of TARGET PROFILING", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition DBM_CUST_INTEREST_TIME_MAX =  new CounterDefinition(
        PROFILING_TARGET, "MAX TIME of TARGET PROFILING", "MAX", AGG_TYPE_MAX);
    /**
     * Same TOTALS labels as the RECENT set, again a sum.
     */
    public static final CounterDefinition DBM_CUST_INTEREST_TIME_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "Total TIME of TARGET PROFILING", "TOTALS", AGG_TYPE_SUM);
    /**
     * The WEEK set also repeats the RECENT arguments exactly, four definitions with identical
     * labels and codes.
     */
    public static final CounterDefinition DBM_CUST_WEEK_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "NUMBER OF TARGET PROFILING CALLED", "COUNT", AGG_TYPE_SUM);
    public static final CounterDefinition DBM_CUST_WEEK_TIME_MIN = new CounterDefinition(
        PROFILING_TARGET, "MIN TIME of TARGET PROFILING", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition DBM_CUST_WEEK_TIME_MAX =  new CounterDefinition(
        PROFILING_TARGET, "MAX TIME of TARGET PROFILING", "MAX", AGG_TYPE_MAX);
    /**
     * WEEK totals, matching the RECENT and INTEREST totals in every argument.
     */
    public static final CounterDefinition DBM_CUST_WEEK_TIME_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "Total TIME of TARGET PROFILING", "TOTALS", AGG_TYPE_SUM);
    /**
     * The MONTH set, the fourth repetition of the same four argument lists; none of the DBM_CUST_
     * definitions are in REALTIME_COUNTERS.
     */
    public static final CounterDefinition DBM_CUST_MONTH_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "NUMBER OF TARGET PROFILING CALLED", "COUNT", AGG_TYPE_SUM);
    public static final CounterDefinition DBM_CUST_MONTH_TIME_MIN = new CounterDefinition(
        PROFILING_TARGET, "MIN TIME of TARGET PROFILING", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition DBM_CUST_MONTH_TIME_MAX =  new CounterDefinition(
        PROFILING_TARGET, "MAX TIME of TARGET PROFILING", "MAX", AGG_TYPE_MAX);
    /**
     * Last of the DBM_CUST_ definitions; the next block switches to the TRACKER component.
     */
    public static final CounterDefinition DBM_CUST_MONTH_TIME_TOTALS = new CounterDefinition(
        PROFILING_TARGET, "Total TIME of TARGET PROFILING", "TOTALS", AGG_TYPE_SUM);
/************************************************** Tracker Metrics *********************************************************/
    public static final CounterDefinition TR_CLICKS_SUCCESS =
                        new CounterDefinition(TRACKER, "CLICKS", "SUCCESS", AGG_TYPE_SUM);
    /**
     * Shares the CLICKS group with TR_CLICKS_SUCCESS under subtype INVALID URL; unlike the success
     * count it is left out of REALTIME_COUNTERS.
     */
    public static final CounterDefinition TR_CLICKS_INVALID_URL =
                        new CounterDefinition(TRACKER, "CLICKS", "INVALID URL", AGG_TYPE_SUM);
    /**
     * TR_DETECTED_READ and TR_DETECTED_HTML share the DETECTED group, differ by subtype, and both
     * appear in REALTIME_COUNTERS.
     */
    public static final CounterDefinition TR_DETECTED_READ =
                        new CounterDefinition(TRACKER, "DETECTED", "READ", AGG_TYPE_SUM);
    public static final CounterDefinition TR_DETECTED_HTML =
                        new CounterDefinition(TRACKER, "DETECTED", "HTML", AGG_TYPE_SUM);
    /**
     * Conversion success is in REALTIME_COUNTERS, while the FAIL subtype declared next is not.
     */
    public static final CounterDefinition TR_CONVERSION_SUCCESS =
                        new CounterDefinition(TRACKER, "CONVERSION", "SUCCESS", AGG_TYPE_SUM);
    public static final CounterDefinition TR_CONVERSION_FAIL =
                        new CounterDefinition(TRACKER, "CONVERSION", "FAIL", AGG_TYPE_SUM);

/************************************************ Mail Sender EVENTS ***************************************************************/
    public static final CounterDefinition MS_LINKS_ALIASED =
                        new CounterDefinition(MAIL_SENDER, "LINKS", "ALIASED", AGG_TYPE_SUM);

    /**
     * Success and fail each get their own group with subtype COUNT, rather than one group with two
     * subtypes as the message outcome counters below use.
     */
    public static final CounterDefinition MS_EVENT_SEND_SUCCESS =
                        new CounterDefinition(MAIL_SENDER, "EVENT SEND SUCCESS", "COUNT", AGG_TYPE_SUM);
    public static final CounterDefinition MS_EVENT_SEND_FAIL =
                        new CounterDefinition(MAIL_SENDER, "EVENT SEND FAIL", "COUNT", AGG_TYPE_SUM);
    /**
     * The send-time triple shares the group EVENT SEND TIME and differs only in subtype and
     * aggregation code.
     */
    public static final CounterDefinition MS_EVENT_SEND_TIME_MIN =
                        new CounterDefinition(MAIL_SENDER, "EVENT SEND TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition MS_EVENT_SEND_TIME_MAX =
                        new CounterDefinition(MAIL_SENDER, "EVENT SEND TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition MS_EVENT_SEND_TIME_TOTALS =
                        new CounterDefinition(MAIL_SENDER, "EVENT SEND TIME", "TOTALS", AGG_TYPE_SUM);


    /**
     * Hits and misses share the CONNECTION CACHE group; a hit ratio is hits over hits plus misses,
     * so 90 hits and 10 misses give 0.9. Neither is in REALTIME_COUNTERS.
     */
    public static final CounterDefinition MS_CONNECTION_CACHE_HITS =
                        new CounterDefinition(MAIL_SENDER, "CONNECTION CACHE", "CACHE HITS", AGG_TYPE_SUM);
    public static final CounterDefinition MS_CONNECTION_CACHE_MISSES =
                        new CounterDefinition(MAIL_SENDER, "CONNECTION CACHE", "CACHE MISSES", AGG_TYPE_SUM);

    /**
     * Outcomes form a grid: group FIRST ATTEMPT or RETRY, subtype SENT, PERMANENT FAILURES or
     * TEMPORARY FAILURES. All three first attempt cells and retry SENT are in REALTIME_COUNTERS;
     * the retry failures are not.
     */
    public static final CounterDefinition MS_MESSAGES_FIRST_ATTEMPT_SENT =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES FIRST ATTEMPT", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES FIRST ATTEMPT", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES FIRST ATTEMPT", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    /**
     * Retry counters reuse the same three subtypes under the MESSAGES RETRY group.
     */
    public static final CounterDefinition MS_MESSAGES_RETRY_SENT =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES RETRY", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_RETRY_FAIL_PERM =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES RETRY", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_RETRY_FAIL_TEMP =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES RETRY", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    /**
     * Labelled as a rate per mail sender yet tagged AGG_TYPE_SUM like the plain counts.
     */
    public static final CounterDefinition MS_MESSAGES_SEND_RATE =
                        new CounterDefinition(MAIL_SENDER, "MAIL SEND RATE", "PER MAIL SENDER", AGG_TYPE_SUM);
    /**
     * The TIME variants mirror all six outcome counters, with TIME appended to the group label and
     * each tagged as a sum; none is in REALTIME_COUNTERS.
     */
    public static final CounterDefinition MS_MESSAGES_FIRST_ATTEMPT_SENT_TIME =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES FIRST ATTEMPT TIME", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES FIRST ATTEMPT TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP_TIME =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES FIRST ATTEMPT TIME", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_RETRY_SENT_TIME =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES RETRY TIME", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_RETRY_FAIL_PERM_TIME =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES RETRY TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition MS_MESSAGES_RETRY_FAIL_TEMP_TIME =
                        new CounterDefinition(MAIL_SENDER, "MESSAGES RETRY TIME", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    /**
     * Duplicate deliveries and delivered-but-not-profiled messages have SMPP twins declared right
     * after this block, under SMPP_SENDER.
     */
    public static final CounterDefinition MS_DUPLICATE_MESSAGES_DELIVERED =
                        new CounterDefinition(MAIL_SENDER, "DUPLICATE MESSAGES", "DELIVERED", AGG_TYPE_SUM);
    public static final CounterDefinition MS_DELIVERED_MESSAGES_NOT_PROFILED =
                        new CounterDefinition(MAIL_SENDER, "DELIVERED MESSAGES", "NOT PROFILED", AGG_TYPE_SUM);
/**************************SMPP Sender*************************************************/
    public static final CounterDefinition SMPP_DUPLICATE_MESSAGES_DELIVERED =
                        new CounterDefinition(SMPP_SENDER, "DUPLICATE SMPP MESSAGES", "DELIVERED", AGG_TYPE_SUM);
    /**
     * Group label adds SMPP while the subtype matches MS_DELIVERED_MESSAGES_NOT_PROFILED, so the
     * pair reads alike across components.
     */
    public static final CounterDefinition SMPP_DELIVERED_MESSAGES_NOT_PROFILED =
                        new CounterDefinition(SMPP_SENDER, "DELIVERED SMPP MESSAGES", "NOT PROFILED", AGG_TYPE_SUM);
/****************************** DNS ***************************************************************/
public static final CounterDefinition DNS_HOSTLIST_CACHE_HITS =
                        new CounterDefinition(DNS, "HOSTLIST CACHE", "CACHE HITS", AGG_TYPE_SUM);
    /**
     * Misses pair with the hits above in the HOSTLIST CACHE group under the DNS component.
     */
    public static final CounterDefinition DNS_HOSTLIST_CACHE_MISSES =
                        new CounterDefinition(DNS, "HOSTLIST CACHE", "CACHE MISSES", AGG_TYPE_SUM);


 /****************************** Database ***************************************************************/
    public static final CounterDefinition DB_PS_CACHE_HITS =
                        new CounterDefinition(DB, "PreparedStatement Cache", "CACHE HITS", AGG_TYPE_SUM);
   /**
    * Pairs with DB_PS_CACHE_HITS under the DB component; neither prepared statement counter is in
    * REALTIME_COUNTERS.
    */
   public static final CounterDefinition DB_PS_CACHE_MISSES =
                        new CounterDefinition(DB, "PreparedStatement CACHE", "CACHE MISSES", AGG_TYPE_SUM);

/**************************************** Mail Proccessor Metrics *******************************************************/

    public static final CounterDefinition MPMR_MESSAGE_RECEIVED_TOTALS =
                        new CounterDefinition("Mail Receiver/Processor", "MESSAGE RECEIVED", "TOTALS", AGG_TYPE_SUM);
    /**
     * Bounces use one BOUNCES group with subtypes TEMP, PERM, DSN_ALL and DSN_FAIL; only TEMP and
     * PERM are in REALTIME_COUNTERS.
     */
    public static final CounterDefinition MPMR_REPLIES_TEMP_BOUNCE =
                        new CounterDefinition("Mail Receiver/Processor", "BOUNCES", "TEMP", AGG_TYPE_SUM);
    public static final CounterDefinition MPMR_REPLIES_PERM_BOUNCE =
                        new CounterDefinition("Mail Receiver/Processor", "BOUNCES", "PERM", AGG_TYPE_SUM);
    /**
     * Unsubscribe replies use the REPLIES group, while redirected replies next get a group of
     * their own with subtype COUNT; both are in REALTIME_COUNTERS.
     */
    public static final CounterDefinition MPMR_REPLIES_UNSUBSCRIBE =
                        new CounterDefinition("Mail Receiver/Processor", "REPLIES", "UNSUBSCRIBE", AGG_TYPE_SUM);
    public static final CounterDefinition MPMR_REPLIES_REDIRECTED_COUNT =
                        new CounterDefinition("Mail Receiver/Processor", "REPLIES REDIRECTED", "COUNT", AGG_TYPE_SUM);
    /**
     * DSN_ALL and DSN_FAIL sit in the same BOUNCES group as TEMP and PERM but are left out of
     * REALTIME_COUNTERS.
     */
    public static final CounterDefinition MPMR_REPLIES_DSN_ALL_BOUNCES =
                        new CounterDefinition("Mail Receiver/Processor", "BOUNCES", "DSN_ALL", AGG_TYPE_SUM);
    public static final CounterDefinition MPMR_REPLIES_DSN_FAILED_BOUNCE =
                        new CounterDefinition("Mail Receiver/Processor", "BOUNCES", "DSN_FAIL", AGG_TYPE_SUM);

/************************************************ REPLIES *******************************************************************/
public static final CounterDefinition MR_MSG_RECEIVED_TOTALS =
                        new CounterDefinition(MAIL_RECEIVER_PROCESSOR, "MR MSG RECEIVED TOTAL", "COUNT", AGG_TYPE_SUM);
    /**
     * The MR_ timing triple lands under the same component as the MPMR_ counters, since their
     * literal text equals MAIL_RECEIVER_PROCESSOR.
     */
    public static final CounterDefinition MR_MSG_PROCESS_TIME_MIN =
                        new CounterDefinition(MAIL_RECEIVER_PROCESSOR, "MR MSG PROCESS TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition MR_MSG_PROCESS_TIME_MAX =
                        new CounterDefinition(MAIL_RECEIVER_PROCESSOR, "MR MSG PROCESS TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition MR_MSG_PROCESS_TIME_TOTALS =
                        new CounterDefinition(MAIL_RECEIVER_PROCESSOR, "MR MSG PROCESS TIME", "TOTALS", AGG_TYPE_SUM);

/************************************************  EVENT RECEIVER ***********************************************************/
    public static final CounterDefinition EL_MESSAGE_RECEIVED_TOTALS =
                        new CounterDefinition(EVENT_LOADER, "EL MESSAGE RECEIVED", "COUNT", AGG_TYPE_SUM);
    /**
     * Event loader processing-time triple; the JMS set below repeats it with JMS inserted into
     * each group label.
     */
    public static final CounterDefinition EL_MSG_PROCESS_TIME_MIN =
                        new CounterDefinition(EVENT_LOADER, "EL MSG PROCESS TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition EL_MSG_PROCESS_TIME_MAX =
                        new CounterDefinition(EVENT_LOADER, "EL MSG PROCESS TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition EL_MSG_PROCESS_TIME_TOTALS =
                        new CounterDefinition(EVENT_LOADER, "EL MSG PROCESS TIME", "TOTALS", AGG_TYPE_SUM);

    //counters for jms messages
   public static final CounterDefinition EL_JMS_MESSAGE_RECEIVED_TOTALS =
                        new CounterDefinition(EVENT_LOADER, "EL JMS MESSAGE RECEIVED", "COUNT", AGG_TYPE_SUM);
    /**
     * JMS timing stays apart from the plain EL_ timing only through its group labels, since both
     * sets pass EVENT_LOADER.
     */
    public static final CounterDefinition EL_JMS_MSG_PROCESS_TIME_MIN =
                        new CounterDefinition(EVENT_LOADER, "EL JMS MSG PROCESS TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition EL_JMS_MSG_PROCESS_TIME_MAX =
                        new CounterDefinition(EVENT_LOADER, "EL JMS MSG PROCESS TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition EL_JMS_MSG_PROCESS_TIME_TOTALS =
                        new CounterDefinition(EVENT_LOADER, "EL JMS MSG PROCESS TIME", "TOTALS", AGG_TYPE_SUM);

/************************************************ Customer Targeting EVENTS *******************************************************************/
public static final CounterDefinition TQ_EVENT_PREP_COUNT =
                        new CounterDefinition(TQ, "EVENT PREP", "COUNT", AGG_TYPE_SUM);
    /**
     * Event prep time triple for the targeting component, next to the TQ_EVENT_PREP_COUNT total.
     */
    public static final CounterDefinition TQ_EVENT_PREP_TIME_MIN =
                        new CounterDefinition(TQ, "EVENT PREP TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition TQ_EVENT_PREP_TIME_MAX =
                        new CounterDefinition(TQ, "EVENT PREP TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition TQ_EVENT_PREP_TIME_TOTALS =
                        new CounterDefinition(TQ, "EVENT PREP TIME", "TOTALS", AGG_TYPE_SUM);

    /**
     * A separate PREPPED group; this is the only TQ_ definition included in REALTIME_COUNTERS.
     */
    public static final CounterDefinition TQ_PREPPED_COUNT =
                        new CounterDefinition(TQ, "PREPPED", "COUNT", AGG_TYPE_SUM);

/************************************************ DB Manager EVENTS *******************************************************************/

   public static final CounterDefinition DBM_ROWS_PURGED =
                        new CounterDefinition(DBM, "ROWS", "PURGED", AGG_TYPE_SUM);

/************************************************ Conversation  Manager EVENTS *******************************************************************/

   public static final CounterDefinition CM_EMAIL_MESSAGES_CREATED =
                        new CounterDefinition(CONVERSATION_MANATER, "MESSAGES", "CREATED", AGG_TYPE_SUM);
   /**
    * Email and SMS creation counts differ by group, MESSAGES versus SMS MESSAGES, and share the
    * CREATED subtype.
    */
   public static final CounterDefinition CM_SMS_MESSAGES_CREATED =
                        new CounterDefinition(CONVERSATION_MANATER, "SMS MESSAGES", "CREATED", AGG_TYPE_SUM);
   /**
    * Undeliverable counts reuse the same two groups with subtype UNDELIVERABLE; all four CM_
    * definitions are in REALTIME_COUNTERS.
    */
   public static final CounterDefinition CM_EMAILS_UNDELIVERABLE =
                        new CounterDefinition(CONVERSATION_MANATER, "MESSAGES", "UNDELIVERABLE", AGG_TYPE_SUM);
   public static final CounterDefinition CM_SMS_UNDELIVERABLE =
                        new CounterDefinition(CONVERSATION_MANATER, "SMS MESSAGES", "UNDELIVERABLE", AGG_TYPE_SUM);

/************************************************ Profiler EVENTS *******************************************************************/

   public static final CounterDefinition PR_ENTRIES_PROCESSED_COMPOSER_LOG =
                        new CounterDefinition(PROFILER, "ENTRIES PROCESSED", "COMPOSER LOG", AGG_TYPE_SUM);
    /**
     * Milliseconds are summed, so per-entry cost comes from dividing by the matching ENTRIES
     * PROCESSED count, for example 500 ms over 250 entries gives 2 ms each.
     */
    public static final CounterDefinition PR_MILLIS_SPENT_COMPOSER_LOG =
                        new CounterDefinition(PROFILER, "MILLIS SPENT", "COMPOSER LOG", AGG_TYPE_SUM);
    /**
     * Each log kind gets an ENTRIES PROCESSED and MILLIS SPENT pair keyed by subtype; the tracker
     * pair here follows the composer pair.
     */
    public static final CounterDefinition PR_ENTRIES_PROCESSED_TRACKER_LOG =
                        new CounterDefinition(PROFILER, "ENTRIES PROCESSED", "TRACKER LOG", AGG_TYPE_SUM);
    public static final CounterDefinition PR_MILLIS_SPENT_TRACKER_LOG =
                        new CounterDefinition(PROFILER, "MILLIS SPENT", "TRACKER LOG", AGG_TYPE_SUM);
    /**
     * Receiver log pair; the SMS receiver log gets its own pair further down.
     */
    public static final CounterDefinition PR_ENTRIES_PROCESSED_RECEIVER_LOG =
                        new CounterDefinition(PROFILER, "ENTRIES PROCESSED", "RECEIVER LOG", AGG_TYPE_SUM);
    public static final CounterDefinition PR_MILLIS_SPENT_RECEIVER_LOG =
                        new CounterDefinition(PROFILER, "MILLIS SPENT", "RECEIVER LOG", AGG_TYPE_SUM);

    /**
     * Conversion log pair, matched by ST_ENTRIES_UNPROCESSED_CONVERSION_LOG in the storage block.
     */
    public static final CounterDefinition PR_ENTRIES_PROCESSED_CONVERSION_LOG =
                        new CounterDefinition(PROFILER, "ENTRIES PROCESSED", "CONVERSION LOG", AGG_TYPE_SUM);
    public static final CounterDefinition PR_MILLIS_SPENT_CONVERSION_LOG =
                        new CounterDefinition(PROFILER, "MILLIS SPENT", "CONVERSION LOG", AGG_TYPE_SUM);

/************************************************ STORAGE EVENTS *******************************************************************/

   public static final CounterDefinition ST_ENTRIES_UNPROCESSED_COMPOSER_LOG =
                        new CounterDefinition(STORAGE, "ENTRIES UNPROCESSED", "COMPOSER LOG", AGG_TYPE_SUM);
    /**
     * One unprocessed count per log kind with the same subtype text as the PR_ pairs, so processed
     * and pending entries line up by subtype; every PR_ and ST_ definition is in
     * REALTIME_COUNTERS.
     */
    public static final CounterDefinition ST_ENTRIES_UNPROCESSED_TRACKER_LOG =
                        new CounterDefinition(STORAGE, "ENTRIES UNPROCESSED", "TRACKER LOG", AGG_TYPE_SUM);
    public static final CounterDefinition ST_ENTRIES_UNPROCESSED_RECEIVER_LOG =
                        new CounterDefinition(STORAGE, "ENTRIES UNPROCESSED", "RECEIVER LOG", AGG_TYPE_SUM);
    public static final CounterDefinition ST_ENTRIES_UNPROCESSED_CONVERSION_LOG =
                        new CounterDefinition(STORAGE, "ENTRIES UNPROCESSED", "CONVERSION LOG", AGG_TYPE_SUM);

    /**
     * Filed under MESSAGE_ARCHIVER even though it sits in the storage block, and included in
     * REALTIME_COUNTERS.
     */
    public static final CounterDefinition MA_MESSAGES_ARCHIVED =
                        new CounterDefinition(MESSAGE_ARCHIVER, "MESSAGES", "ARCHIVED", AGG_TYPE_SUM);

/************************************************ Transaction MANAGER EVENTS ***************************************************** *******************/

   public static final CounterDefinition DB_TM_CACHE_ACCESS =
                        new CounterDefinition(DB, "TRANSACTION MANAGER CACHE", "CACHE ACCESSES", AGG_TYPE_SUM);
   /**
    * Transaction manager cache counters share one group under DB, with subtypes for accesses,
    * misses, active and idle totals, and purges.
    */
   public static final CounterDefinition DB_TM_CACHE_MISS =
                        new CounterDefinition(DB, "TRANSACTION MANAGER CACHE", "CACHE MISSES", AGG_TYPE_SUM);
   /**
    * Active and idle totals are tagged as sums like the other cache counters in this group.
    */
   public static final CounterDefinition DB_TOTAL_ACTIVE_TM =
                        new CounterDefinition(DB, "TRANSACTION MANAGER CACHE", "TOTAL ACTIVE TMs", AGG_TYPE_SUM);
   public static final CounterDefinition DB_TOTAL_IDLE_TM =
                        new CounterDefinition(DB, "TRANSACTION MANAGER CACHE", "TOTAL IDLE TMs", AGG_TYPE_SUM);
   public static final CounterDefinition DB_TM_CACHE_PURGE =
                        new CounterDefinition(DB, "TRANSACTION MANAGER CACHE", "CACHE PURGE", AGG_TYPE_SUM);

   /**
    * Connection failures get their own group with subtype COUNT, apart from the transaction
    * manager cache group.
    */
   public static final CounterDefinition DB_CONNECTION_FAILURE =
                        new CounterDefinition(DB, "DB_CONNECTION_FAILURE", "COUNT", AGG_TYPE_SUM);

/************************************************ SMPP Sender EVENTS *******************************************************************/

   public static final CounterDefinition SMPP_EVENT_SEND_SUCCESS =
                        new CounterDefinition(SMPP_SENDER, "SMS EVENT SEND SUCCESS", "COUNT", AGG_TYPE_SUM);
   /**
    * SMPP send events follow the mail sender shape: success and fail counts plus a MIN, MAX,
    * TOTALS time triple; only success is in REALTIME_COUNTERS.
    */
   public static final CounterDefinition SMPP_EVENT_SEND_FAIL =
                        new CounterDefinition(SMPP_SENDER, "SMS EVENT SEND FAIL", "COUNT", AGG_TYPE_SUM);
   public static final CounterDefinition SMPP_EVENT_SEND_TIME_MIN =
                        new CounterDefinition(SMPP_SENDER, "SMS EVENT SEND TIME", "MIN", AGG_TYPE_MIN);
   public static final CounterDefinition SMPP_EVENT_SEND_TIME_MAX =
                        new CounterDefinition(SMPP_SENDER, "SMS EVENT SEND TIME", "MAX", AGG_TYPE_MAX);
   public static final CounterDefinition SMPP_EVENT_SEND_TIME_TOTALS =
                        new CounterDefinition(SMPP_SENDER, "SMS EVENT SEND TIME", "TOTALS", AGG_TYPE_SUM);

   /**
    * The SMS outcome grid matches the mail grid with SMS prefixed to each group label; first
    * attempt outcomes and retry SENT are in REALTIME_COUNTERS.
    */
   public static final CounterDefinition SMPP_MESSAGES_FIRST_ATTEMPT_SENT =
                        new CounterDefinition(SMPP_SENDER, "SMS MESSAGES FIRST ATTEMPT", "SENT", AGG_TYPE_SUM);
   public static final CounterDefinition SMPP_MESSAGES_RETRY_SENT =
                        new CounterDefinition(SMPP_SENDER, "SMS MESSAGES RETRY", "SENT", AGG_TYPE_SUM);
   public static final CounterDefinition SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_PERM =
                        new CounterDefinition(SMPP_SENDER, "SMS MESSAGES FIRST ATTEMPT", "PERMANENT FAILURES", AGG_TYPE_SUM);
   public static final CounterDefinition SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP  =
                        new CounterDefinition(SMPP_SENDER, "SMS MESSAGES FIRST ATTEMPT", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition SMPP_MESSAGES_RETRY_FAIL_PERM =
                        new CounterDefinition(SMPP_SENDER, "SMS MESSAGES RETRY", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition SMPP_MESSAGES_RETRY_FAIL_TEMP =
                        new CounterDefinition(SMPP_SENDER, "SMS MESSAGES RETRY", "TEMPORARY FAILURES", AGG_TYPE_SUM);

    /**
     * TIME variants for all six SMS outcomes, each a sum, none in REALTIME_COUNTERS.
     */
    public static final CounterDefinition SMPP_MESSAGES_FIRST_ATTEMPT_SENT_TIME =
                       new CounterDefinition(SMPP_SENDER, "SMS MESSAGES FIRST ATTEMPT TIME", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME =
                       new CounterDefinition(SMPP_SENDER, "SMS MESSAGES FIRST ATTEMPT TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP_TIME =
                       new CounterDefinition(SMPP_SENDER, "SMS MESSAGES FIRST ATTEMPT TIME", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition SMPP_MESSAGES_RETRY_SENT_TIME =
                       new CounterDefinition(SMPP_SENDER, "SMS MESSAGES RETRY TIME", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition SMPP_MESSAGES_RETRY_FAIL_PERM_TIME =
                       new CounterDefinition(SMPP_SENDER, "SMS MESSAGES RETRY TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition SMPP_MESSAGES_RETRY_FAIL_TEMP_TIME =
                       new CounterDefinition(SMPP_SENDER, "SMS MESSAGES RETRY TIME", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    /**
     * Labelled as a rate per SMPP connection, tagged as a sum like the mail sender rate.
     */
    public static final CounterDefinition SMPP_MESSAGES_SEND_RATE =
                        new CounterDefinition(SMPP_SENDER, "SMS SEND RATE", "PER SMPP CONNECTION", AGG_TYPE_SUM);


 /*******************************************SMPP RCP/PROCESSOR*******************************************************/
        public static final CounterDefinition MPSMPP_SMS_RECEIVED_TOTALS =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SMS RECEIVED", "TOTALS", AGG_TYPE_SUM);


/**************************************STORAGE*************************************************************/
    public static final CounterDefinition ST_ENTRIES_UNPROCESSED_SMPP_RECEIVER_LOG =
                        new CounterDefinition(STORAGE, "SMS ENTRIES UNPROCESSED", "SMS RECEIVER LOG", AGG_TYPE_SUM);

/**************************************PROFILER*************************************************************/
    public static final CounterDefinition PR_ENTRIES_PROCESSED_SMPP_RECEIVER_LOG =
                        new CounterDefinition(PROFILER, "SMS ENTRIES PROCESSED", "SMS RECEIVER LOG", AGG_TYPE_SUM);
    /**
     * SMS receiver time uses the shared MILLIS SPENT group while its count uses SMS ENTRIES
     * PROCESSED, so only the subtype links the pair.
     */
    public static final CounterDefinition PR_MILLIS_SPENT_SMPP_RECEIVER_LOG =
                        new CounterDefinition(PROFILER, "MILLIS SPENT", "SMS RECEIVER LOG", AGG_TYPE_SUM);
    /**
     * SMS composer log pair, matched by ST_ENTRIES_UNPROCESSED_SMPP_COMPOSER_LOG just below.
     */
    public static final CounterDefinition PR_ENTRIES_PROCESSED_SMPP_COMPOSER_LOG =
                        new CounterDefinition(PROFILER, "SMS ENTRIES PROCESSED", "SMS COMPOSER LOG", AGG_TYPE_SUM);
    public static final CounterDefinition PR_MILLIS_SPENT_SMPP_COMPOSER_LOG =
                        new CounterDefinition(PROFILER, "MILLIS SPENT", "SMS COMPOSER LOG", AGG_TYPE_SUM);

/**************************************STORAGE*************************************************************/
    public static final CounterDefinition ST_ENTRIES_UNPROCESSED_SMPP_COMPOSER_LOG =
                        new CounterDefinition(STORAGE, "SMS ENTRIES UNPROCESSED", "SMS COMPOSER LOG", AGG_TYPE_SUM);

/************************************************ RECEIVER ***********************************************************/
  public static final CounterDefinition SR_MSG_RECEIVED_TOTALS =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SR MSG RECEIVED TOTAL", "COUNT", AGG_TYPE_SUM);
  /**
   * Delivery receipts are counted apart from received messages, both under
   * SMPP_RECEIVER_PROCESSOR; neither is in REALTIME_COUNTERS.
   */
  public static final CounterDefinition SR_DLVRY_RCPT_RECEIVED_TOTALS =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SR DLVRY RCPT RECEIVED TOTAL", "COUNT",AGG_TYPE_SUM);
    /**
     * SR_ timing triple for SMS processing, following the same MIN, MAX, TOTALS pattern.
     */
    public static final CounterDefinition SR_MSG_PROCESS_TIME_MIN =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SR MSG PROCESS TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition SR_MSG_PROCESS_TIME_MAX =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SR MSG PROCESS TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition SR_MSG_PROCESS_TIME_TOTALS =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SR MSG PROCESS TIME", "TOTALS", AGG_TYPE_SUM);

/**
 * SMS reply counters keep only a PERM bounce subtype, with no TEMP or DSN subtypes as on the mail
 * side.
 */
public static final CounterDefinition MPSR_REPLIES_UNSUBSCRIBE =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SMS REPLIES", "UNSUBSCRIBE", AGG_TYPE_SUM);
    public static final CounterDefinition MPSR_REPLIES_REDIRECTED_COUNT =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SMS REPLIES REDIRECTED", "COUNT", AGG_TYPE_SUM);
    /**
     * All three MPSR_ definitions are in REALTIME_COUNTERS, next to their MPMR_ counterparts.
     */
    public static final CounterDefinition MPSR_REPLIES_PERM_BOUNCE =
                        new CounterDefinition(SMPP_RECEIVER_PROCESSOR, "SMS BOUNCES", "PERM", AGG_TYPE_SUM);

/************************************************ FAX SENDER EVENTS ***********************************************************************/
    public static final CounterDefinition FX_EVENT_SEND_SUCCESS =
                        new CounterDefinition(FAX_SENDER, "FAX EVENT SEND SUCCESS", "COUNT", AGG_TYPE_SUM);
    /**
     * Fax has only event success, fail and time counters; only FX_EVENT_SEND_SUCCESS is in
     * REALTIME_COUNTERS.
     */
    public static final CounterDefinition FX_EVENT_SEND_FAIL =
                        new CounterDefinition(FAX_SENDER, "FAX EVENT SEND FAIL", "COUNT", AGG_TYPE_SUM);
    /**
     * Fax send-time triple, tagged MIN, MAX and SUM to match the subtype labels.
     */
    public static final CounterDefinition FX_EVENT_SEND_TIME_MIN =
                        new CounterDefinition(FAX_SENDER, "FAX EVENT SEND TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition FX_EVENT_SEND_TIME_MAX =
                        new CounterDefinition(FAX_SENDER, "FAX EVENT SEND TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition FX_EVENT_SEND_TIME_TOTALS =
                        new CounterDefinition(FAX_SENDER, "FAX EVENT SEND TIME", "TOTALS", AGG_TYPE_SUM);
/************************************************ APNS SENDER EVENT ***********************************************************************/
    public static final CounterDefinition APNS_EVENT_SEND_SUCCESS =
                      new CounterDefinition(APNS_SENDER, "APNS EVENT SEND SUCCESS", "COUNT", AGG_TYPE_SUM);
    /**
     * APNS event fail count; only the success count of this block is in REALTIME_COUNTERS.
     */
    public static final CounterDefinition APNS_EVENT_SEND_FAIL =
                      new CounterDefinition(APNS_SENDER, "APNS EVENT SEND FAIL", "COUNT", AGG_TYPE_SUM);
    public static final CounterDefinition APNS_EVENT_SEND_TIME_MIN =
                      new CounterDefinition(APNS_SENDER, "APNS EVENT SEND TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition APNS_EVENT_SEND_TIME_MAX =
                      new CounterDefinition(APNS_SENDER, "APNS EVENT SEND TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition APNS_EVENT_SEND_TIME_TOTALS =
                      new CounterDefinition(APNS_SENDER, "APNS EVENT SEND TIME", "TOTALS", AGG_TYPE_SUM);

    /**
     * The four APNS message counts here are all in REALTIME_COUNTERS, while the two TIME sums
     * after them are not.
     */
    public static final CounterDefinition APNS_MESSAGES_FIRST_ATTEMPT_SENT =
                      new CounterDefinition(APNS_SENDER, "APNS MESSAGES FIRST ATTEMPT", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition APNS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP  =
                      new CounterDefinition(APNS_SENDER, "APNS MESSAGES FIRST ATTEMPT", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition APNS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM =
                      new CounterDefinition(APNS_SENDER, "APNS MESSAGES FIRST ATTEMPT", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition APNS_MESSAGES_RETRY_SENT =
                      new CounterDefinition(APNS_SENDER, "APNS MESSAGES RETRY", "SENT", AGG_TYPE_SUM);
    /**
     * Only first attempt sent and permanent-failure times are defined for APNS.
     */
    public static final CounterDefinition APNS_MESSAGES_FIRST_ATTEMPT_SENT_TIME =
                       new CounterDefinition(APNS_SENDER, "APNS MESSAGES FIRST ATTEMPT TIME", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition APNS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME =
                       new CounterDefinition(APNS_SENDER, "APNS MESSAGES FIRST ATTEMPT TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);


/************************************************ TWITTER SENDER EVENT ***********************************************************************/
    public static final CounterDefinition TWITTER_EVENT_SEND_SUCCESS =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER EVENT SEND SUCCESS", "COUNT", AGG_TYPE_SUM);
    /**
     * Twitter event fail count, following the APNS layout.
     */
    public static final CounterDefinition TWITTER_EVENT_SEND_FAIL =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER EVENT SEND FAIL", "COUNT", AGG_TYPE_SUM);
    public static final CounterDefinition TWITTER_EVENT_SEND_TIME_MIN =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER EVENT SEND TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition TWITTER_EVENT_SEND_TIME_MAX =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER EVENT SEND TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition TWITTER_EVENT_SEND_TIME_TOTALS =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER EVENT SEND TIME", "TOTALS", AGG_TYPE_SUM);

    /**
     * The four Twitter message counts are in REALTIME_COUNTERS; the two TIME sums below are not.
     */
    public static final CounterDefinition TWITTER_MESSAGES_FIRST_ATTEMPT_SENT =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER MESSAGES FIRST ATTEMPT", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition TWITTER_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP  =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER MESSAGES FIRST ATTEMPT", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition TWITTER_MESSAGES_FIRST_ATTEMPT_FAIL_PERM =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER MESSAGES FIRST ATTEMPT", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition TWITTER_MESSAGES_RETRY_SENT =
                      new CounterDefinition(TWITTER_SENDER, "TWITTER MESSAGES RETRY", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition TWITTER_MESSAGES_FIRST_ATTEMPT_SENT_TIME =
                       new CounterDefinition(TWITTER_SENDER, "TWITTER MESSAGES FIRST ATTEMPT TIME", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition TWITTER_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME =
                       new CounterDefinition(TWITTER_SENDER, "TWITTER MESSAGES FIRST ATTEMPT TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);


/************************************************ C2DM SENDER EVENT ***********************************************************************/
    public static final CounterDefinition C2DM_EVENT_SEND_SUCCESS =
                      new CounterDefinition(C2DM_SENDER, "C2DM EVENT SEND SUCCESS", "COUNT", AGG_TYPE_SUM);
    /**
     * C2DM event fail count, same layout as APNS and Twitter.
     */
    public static final CounterDefinition C2DM_EVENT_SEND_FAIL =
                      new CounterDefinition(C2DM_SENDER, "C2DM EVENT SEND FAIL", "COUNT", AGG_TYPE_SUM);
    public static final CounterDefinition C2DM_EVENT_SEND_TIME_MIN =
                      new CounterDefinition(C2DM_SENDER, "C2DM EVENT SEND TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition C2DM_EVENT_SEND_TIME_MAX =
                      new CounterDefinition(C2DM_SENDER, "C2DM EVENT SEND TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition C2DM_EVENT_SEND_TIME_TOTALS =
                      new CounterDefinition(C2DM_SENDER, "C2DM EVENT SEND TIME", "TOTALS", AGG_TYPE_SUM);

    /**
     * The four C2DM message counts are in REALTIME_COUNTERS; the TIME sums are not.
     */
    public static final CounterDefinition C2DM_MESSAGES_FIRST_ATTEMPT_SENT =
                      new CounterDefinition(C2DM_SENDER, "C2DM MESSAGES FIRST ATTEMPT", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition C2DM_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP  =
                      new CounterDefinition(C2DM_SENDER, "C2DM MESSAGES FIRST ATTEMPT", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition C2DM_MESSAGES_FIRST_ATTEMPT_FAIL_PERM =
                      new CounterDefinition(C2DM_SENDER, "C2DM MESSAGES FIRST ATTEMPT", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition C2DM_MESSAGES_RETRY_SENT =
                      new CounterDefinition(C2DM_SENDER, "C2DM MESSAGES RETRY", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition C2DM_MESSAGES_FIRST_ATTEMPT_SENT_TIME =
                       new CounterDefinition(C2DM_SENDER, "C2DM MESSAGES FIRST ATTEMPT TIME", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition C2DM_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME =
                       new CounterDefinition(C2DM_SENDER, "C2DM MESSAGES FIRST ATTEMPT TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);


/************************************************ VOX SENDER EVENT ***********************************************************************/
    public static final CounterDefinition VOX_EVENT_SEND_SUCCESS =
                      new CounterDefinition(VOX_SENDER, "VOX EVENT SEND SUCCESS", "COUNT", AGG_TYPE_SUM);
    /**
     * VOX event fail count, same layout as the other push senders.
     */
    public static final CounterDefinition VOX_EVENT_SEND_FAIL =
                      new CounterDefinition(VOX_SENDER, "VOX EVENT SEND FAIL", "COUNT", AGG_TYPE_SUM);
    public static final CounterDefinition VOX_EVENT_SEND_TIME_MIN =
                      new CounterDefinition(VOX_SENDER, "VOX EVENT SEND TIME", "MIN", AGG_TYPE_MIN);
    public static final CounterDefinition VOX_EVENT_SEND_TIME_MAX =
                      new CounterDefinition(VOX_SENDER, "VOX EVENT SEND TIME", "MAX", AGG_TYPE_MAX);
    public static final CounterDefinition VOX_EVENT_SEND_TIME_TOTALS =
                      new CounterDefinition(VOX_SENDER, "VOX EVENT SEND TIME", "TOTALS", AGG_TYPE_SUM);

    /**
     * The four VOX message counts are in REALTIME_COUNTERS; the TIME sums are not.
     */
    public static final CounterDefinition VOX_MESSAGES_FIRST_ATTEMPT_SENT =
                      new CounterDefinition(VOX_SENDER, "VOX MESSAGES FIRST ATTEMPT", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition VOX_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP  =
                      new CounterDefinition(VOX_SENDER, "VOX MESSAGES FIRST ATTEMPT", "TEMPORARY FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition VOX_MESSAGES_FIRST_ATTEMPT_FAIL_PERM =
                      new CounterDefinition(VOX_SENDER, "VOX MESSAGES FIRST ATTEMPT", "PERMANENT FAILURES", AGG_TYPE_SUM);
    public static final CounterDefinition VOX_MESSAGES_RETRY_SENT =
                      new CounterDefinition(VOX_SENDER, "VOX MESSAGES RETRY", "SENT", AGG_TYPE_SUM);
    public static final CounterDefinition VOX_MESSAGES_FIRST_ATTEMPT_SENT_TIME =
                       new CounterDefinition(VOX_SENDER, "VOX MESSAGES FIRST ATTEMPT TIME", "SENT", AGG_TYPE_SUM);
    /**
     * Last definition before REALTIME_COUNTERS; any counter listed in that array must be declared
     * above it, since static fields are set in textual order.
     */
    public static final CounterDefinition VOX_MESSAGES_FIRST_ATTEMPT_FAIL_PERM_TIME =
                       new CounterDefinition(VOX_SENDER, "VOX MESSAGES FIRST ATTEMPT TIME", "PERMANENT FAILURES", AGG_TYPE_SUM);


//Realtime counters.
    public static CounterDefinition[] REALTIME_COUNTERS = {
        TR_CLICKS_SUCCESS,
        TR_DETECTED_READ,
        TR_DETECTED_HTML,
        TR_CONVERSION_SUCCESS,
        MS_MESSAGES_FIRST_ATTEMPT_SENT,
        MS_MESSAGES_RETRY_SENT,
        MS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM,
        MS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
        MS_EVENT_SEND_SUCCESS,
        MPMR_REPLIES_TEMP_BOUNCE,
        MPMR_REPLIES_PERM_BOUNCE,
        MPMR_REPLIES_UNSUBSCRIBE,
        MPMR_REPLIES_REDIRECTED_COUNT,
        MPSR_REPLIES_PERM_BOUNCE,
        MPSR_REPLIES_UNSUBSCRIBE,
        MPSR_REPLIES_REDIRECTED_COUNT,
        TQ_PREPPED_COUNT,
        CM_EMAIL_MESSAGES_CREATED,
        CM_EMAILS_UNDELIVERABLE,
        CM_SMS_MESSAGES_CREATED,
        CM_SMS_UNDELIVERABLE,
        PR_ENTRIES_PROCESSED_COMPOSER_LOG,
        PR_MILLIS_SPENT_COMPOSER_LOG,
        PR_ENTRIES_PROCESSED_TRACKER_LOG,
        PR_MILLIS_SPENT_TRACKER_LOG,
        PR_ENTRIES_PROCESSED_RECEIVER_LOG,
        PR_MILLIS_SPENT_RECEIVER_LOG,
        PR_ENTRIES_PROCESSED_CONVERSION_LOG,
        PR_MILLIS_SPENT_CONVERSION_LOG,
        PR_ENTRIES_PROCESSED_SMPP_COMPOSER_LOG,
        PR_MILLIS_SPENT_SMPP_COMPOSER_LOG,
        PR_ENTRIES_PROCESSED_SMPP_RECEIVER_LOG,
        PR_MILLIS_SPENT_SMPP_RECEIVER_LOG,
        ST_ENTRIES_UNPROCESSED_COMPOSER_LOG,
        ST_ENTRIES_UNPROCESSED_SMPP_COMPOSER_LOG,
        ST_ENTRIES_UNPROCESSED_TRACKER_LOG,
        ST_ENTRIES_UNPROCESSED_RECEIVER_LOG,
        ST_ENTRIES_UNPROCESSED_CONVERSION_LOG,
        ST_ENTRIES_UNPROCESSED_SMPP_RECEIVER_LOG,
        MA_MESSAGES_ARCHIVED,
        SMPP_MESSAGES_FIRST_ATTEMPT_SENT,
        SMPP_MESSAGES_RETRY_SENT,
        SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_PERM,
        SMPP_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
        SMPP_EVENT_SEND_SUCCESS,
        C2DM_MESSAGES_FIRST_ATTEMPT_SENT,
        C2DM_MESSAGES_RETRY_SENT,
        C2DM_MESSAGES_FIRST_ATTEMPT_FAIL_PERM,
        C2DM_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
        C2DM_EVENT_SEND_SUCCESS,
        FX_EVENT_SEND_SUCCESS,
        APNS_MESSAGES_FIRST_ATTEMPT_SENT,
        APNS_MESSAGES_RETRY_SENT,
        APNS_MESSAGES_FIRST_ATTEMPT_FAIL_PERM,
        APNS_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
        APNS_EVENT_SEND_SUCCESS,
        TWITTER_MESSAGES_FIRST_ATTEMPT_SENT,
        TWITTER_MESSAGES_RETRY_SENT,
        TWITTER_MESSAGES_FIRST_ATTEMPT_FAIL_PERM,
        TWITTER_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
        TWITTER_EVENT_SEND_SUCCESS,
        VOX_MESSAGES_FIRST_ATTEMPT_SENT,
        VOX_MESSAGES_RETRY_SENT,
        VOX_MESSAGES_FIRST_ATTEMPT_FAIL_PERM,
        VOX_MESSAGES_FIRST_ATTEMPT_FAIL_TEMP,
        VOX_EVENT_SEND_SUCCESS
    };

    /**
     * Public no-argument constructor with an empty body; an instance carries nothing, so all use
     * goes through the static members.
     */
    public CounterDefinitionConstants() {
    }

    /**
     * Calling this static method triggers initialization of this class first, so every definition
     * above and REALTIME_COUNTERS already exist before the DNS definitions are set up.
     */
    public static void init() {
        // The only use of the imported DNSCounterDefinition in this class; what it sets up is
        // decided in that class.
        DNSCounterDefinition.init();
    }
}
