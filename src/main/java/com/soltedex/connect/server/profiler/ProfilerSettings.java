/*
 * Reads the profiler's system parameters into plain fields of one lazily created instance, so
 * profiler code reads a field instead of querying a parameter on each use. The constructor first
 * registers most of the parameters as immutable cached and then reads every value into its field.
 * The fields are package-private and are read directly as ProfilerSettings.getInstance() followed
 * by the field name. Nothing in the class rereads a parameter, so each value stays fixed for the
 * life of the instance.
 */
package com.soltedex.connect.server.profiler;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.sysparam.profiler.BatchUpdateSize;
import com.soltedex.connect.common.sysparam.profiler.ConversionUseInterest;
import com.soltedex.connect.common.sysparam.profiler.FetchBlockChronologically;
import com.soltedex.connect.common.sysparam.profiler.ProfileCustomerInterests;
import com.soltedex.connect.common.sysparam.profiler.ProfilerBounceAnalysis;
import com.soltedex.connect.common.sysparam.profiler.ProfilingCustomerInterestOther;
import com.soltedex.connect.common.sysparam.profiler.ProfilingDailyAggEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingDemographicEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingDomainAggEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingHistoryOnly;
import com.soltedex.connect.common.sysparam.profiler.ProfilingLinkReportingEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingLinkTargetingEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingSeedlistCustomersEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingSmppAggEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingTargetingDisabled;
import com.soltedex.connect.common.sysparam.storage.ObjectCountThrottle;

/* This class is a wrapper around the system parameters so that the entire
 * profiler need not call the system parameters several and many times which
 * in turn results in many cache look ups and object creation and 
 * is not efficient. 
 */

final class ProfilerSettings extends CRMObject {
	private static ProfilerSettings instance = null;
	
	/* Settings */
	boolean PROFILING_LINK_REPORTING_ENABLED;
	boolean PROFILING_DEMOGRAPHIC_ENABLED; 
	boolean PROFILING_DAILY_AGG_ENABLED;
	boolean PROFILING_LINK_TARGETING_ENABLED;
	boolean PROFILING_CUSTOMER_INTERESTS;
	boolean PROFILING_CUSTOMER_INTERESTS_OTHER;
	boolean PROFILING_HISTORY_ONLY;
	boolean FETCHING_CHRONOLOGICALLY;
	/**
	 * When true, TrackerLogHandler.flushTables skips its PROFILER_PROCESS_LOG update.
	 */
	boolean PROFILING_TARGETING_DISABLED;
	boolean CONVERSION_UPDATE_INTEREST;
	/**
	 * Gates the bounce flagging in ReceiverLogHandler.handleBounce.
	 */
	boolean PROFILER_BOUNCE_ANALYSIS;
	/**
	 * Read from the BatchUpdateSize parameter as an int.
	 */
	int BATCH_SIZE;
	/**
	 * Comes from the storage ObjectCountThrottle parameter rather than from a profiler parameter.
	 */
	int MAX_MEMORY_LOOKUP_CACHE_SIZE;
	boolean PROFILING_DOMAIN_AGG_ENABLED;
	boolean PROFILING_SMPP_AGG_ENABLED ;
	boolean PROFILING_SEEDLISTCUSTOMERS_ENABLED ;
	
	/**
	 * Double-checked locking: only the first call builds the instance and reads the parameters,
	 * and every later call returns the same values.
	 */
	static ProfilerSettings getInstance() {
		if (instance == null) {
			synchronized(ProfilerSettings.class) {
				if (instance == null)
					instance = new  ProfilerSettings();
			}
		}
		return instance;
	}
	
	private ProfilerSettings() {
		// These registrations run before any value is read below.
		ProfilingLinkReportingEnabled.getInstance().registerImmutableCached();
		ProfilingLinkTargetingEnabled.getInstance().registerImmutableCached();
		ProfilingDemographicEnabled.getInstance().registerImmutableCached();
		ProfileCustomerInterests.getInstance().registerImmutableCached();
		ProfilingCustomerInterestOther.getInstance().registerImmutableCached();
		ProfilingHistoryOnly.getInstance().registerImmutableCached();
		FetchBlockChronologically.getInstance().registerImmutableCached();
		ProfilingTargetingDisabled.getInstance().registerImmutableCached();
		ConversionUseInterest.getInstance().registerImmutableCached();
		BatchUpdateSize.getInstance().registerImmutableCached();
		ObjectCountThrottle.getInstance().registerImmutableCached();
		ProfilerBounceAnalysis.getInstance().registerImmutableCached();
		ProfilingSeedlistCustomersEnabled.getInstance().registerImmutableCached();
		// Values are copied once here; a parameter changed later is not seen through this
		// instance.
		PROFILING_LINK_REPORTING_ENABLED = ProfilingLinkReportingEnabled.getInstance().getBoolean() ;
	    PROFILING_LINK_TARGETING_ENABLED = ProfilingLinkTargetingEnabled.getInstance().getBoolean();
	    PROFILING_DEMOGRAPHIC_ENABLED = ProfilingDemographicEnabled.getInstance().getBoolean();
	    PROFILING_DAILY_AGG_ENABLED = ProfilingDailyAggEnabled.getInstance().getBoolean();
	    PROFILING_CUSTOMER_INTERESTS = ProfileCustomerInterests.getInstance().getBoolean();
	    PROFILING_CUSTOMER_INTERESTS_OTHER = ProfilingCustomerInterestOther.getInstance().getBoolean();
	    PROFILING_HISTORY_ONLY = ProfilingHistoryOnly.getInstance().getBoolean();
	    FETCHING_CHRONOLOGICALLY = FetchBlockChronologically.getInstance().getBoolean();
	    PROFILING_TARGETING_DISABLED = ProfilingTargetingDisabled.getInstance().getBoolean();
	    CONVERSION_UPDATE_INTEREST = ConversionUseInterest.getInstance().getBoolean();
	    BATCH_SIZE = BatchUpdateSize.getInstance().getInt();
	    MAX_MEMORY_LOOKUP_CACHE_SIZE = ObjectCountThrottle.getInstance().getInt();
	    PROFILER_BOUNCE_ANALYSIS = ProfilerBounceAnalysis.getInstance().getBoolean();
	    PROFILING_DOMAIN_AGG_ENABLED = ProfilingDomainAggEnabled.getInstance().getBoolean();
	    PROFILING_SMPP_AGG_ENABLED = ProfilingSmppAggEnabled.getInstance().getBoolean();
	    PROFILING_SEEDLISTCUSTOMERS_ENABLED = ProfilingSeedlistCustomersEnabled.getInstance().getBoolean();
	}
	
}
