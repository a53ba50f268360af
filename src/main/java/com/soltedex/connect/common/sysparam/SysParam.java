/*
 * Defines the common base for named system parameters whose values are stored in a system
 * parameters database table. It also keeps a lazily built, process-wide table that maps each
 * parameter's name to one instance of every registered subclass. Subclasses supply the type code
 * and the string parsing and formatting through the abstract methods. The base class reads a row
 * by name into an instance with syncWithDatabase and writes a value back with
 * storeStringValueToDB, which also writes the label, help text, category and usage frequency. When
 * a fresh copy of a parameter is loaded, processCachedSysParams compares it with the old instance,
 * passes over the old instance's listener list and immutable flag, and then either stops the
 * process or tells each listener about the new value. A separate shared list collects parameters
 * that subclasses add through addToPostInstall.
 */
package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.StringHashtable;
import com.solritra.common.lib.VArray;
import com.solritra.common.logging.Log;
import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.db.SystemParametersRow;
import com.soltedex.connect.common.db.SystemParametersTable;
import com.soltedex.connect.common.db.TransactionManager;
import com.soltedex.connect.common.lib.CRMRuntime;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.sysparam.aliaser.MaxWaitTimeToBeReady;
import com.soltedex.connect.common.sysparam.aliaser.PeriodToSynchWithDB;
import com.soltedex.connect.common.sysparam.aliaser.RebuildDefaultTrackerLinks;
import com.soltedex.connect.common.sysparam.cm.CheckPausedStateIntervalSeconds;
import com.soltedex.connect.common.sysparam.cm.ExecutionFetchSize;
import com.soltedex.connect.common.sysparam.cm.ExternalReadDetectorSamplingPercent;
import com.soltedex.connect.common.sysparam.cm.IgnoreCustStatusInSubscriptions;
import com.soltedex.connect.common.sysparam.cm.IncludeEmailDetector;
import com.soltedex.connect.common.sysparam.cm.InitialResendDelay;
import com.soltedex.connect.common.sysparam.cm.InstanceSyncIntervalSeconds;
import com.soltedex.connect.common.sysparam.cm.MaximumResendDelay;
import com.soltedex.connect.common.sysparam.cm.MaximumSendAttempts;
import com.soltedex.connect.common.sysparam.cm.PreppingBatchSize;
import com.soltedex.connect.common.sysparam.cm.PreppingFetchSize;
import com.soltedex.connect.common.sysparam.cm.ReadDetectorSamplingPercent;
import com.soltedex.connect.common.sysparam.composer.AudienceCalculation;
import com.soltedex.connect.common.sysparam.composer.CheckTimeOutPeriod;
import com.soltedex.connect.common.sysparam.composer.ConnectionCacheSize;
import com.soltedex.connect.common.sysparam.composer.ContentCacheExpiryTime;
import com.soltedex.connect.common.sysparam.composer.ContentCacheSize;
import com.soltedex.connect.common.sysparam.composer.ContentFetchStopTimeSeconds;
import com.soltedex.connect.common.sysparam.composer.DefaultConvSigning;
import com.soltedex.connect.common.sysparam.composer.DefaultSender;
import com.soltedex.connect.common.sysparam.composer.DefaultSenderName;
import com.soltedex.connect.common.sysparam.composer.DefaultXMailer;
import com.soltedex.connect.common.sysparam.composer.DisplayTextLength;
import com.soltedex.connect.common.sysparam.composer.DomainCacheSize;
import com.soltedex.connect.common.sysparam.composer.DomainDisableFailures;
import com.soltedex.connect.common.sysparam.composer.DomainDisableMaxMinutes;
import com.soltedex.connect.common.sysparam.composer.DomainDisableMinutes;
import com.soltedex.connect.common.sysparam.composer.DomainsNotEncodeUrl;
import com.soltedex.connect.common.sysparam.composer.DomainsNotSupportMPA;
import com.soltedex.connect.common.sysparam.composer.EmailSigningAlgorithm;
import com.soltedex.connect.common.sysparam.composer.EnableSigning;
import com.soltedex.connect.common.sysparam.composer.HtmlHeaderMessage;
import com.soltedex.connect.common.sysparam.composer.InvalidContentMsgs;
import com.soltedex.connect.common.sysparam.composer.LoadFactor;
import com.soltedex.connect.common.sysparam.composer.MSEnableFilterForQuietPeriodsOnDeployerOut;
import com.soltedex.connect.common.sysparam.composer.MailFarmCacheLimit;
import com.soltedex.connect.common.sysparam.composer.MailSendRate;
import com.soltedex.connect.common.sysparam.composer.MaxContentError;
import com.soltedex.connect.common.sysparam.composer.MaxFetchConnection;
import com.soltedex.connect.common.sysparam.composer.MaxFetchingThread;
import com.soltedex.connect.common.sysparam.composer.MaxGlobalContentError;
import com.soltedex.connect.common.sysparam.composer.MaxNumberOfRetries;
import com.soltedex.connect.common.sysparam.composer.MaxSMSLength;
import com.soltedex.connect.common.sysparam.composer.MaxSMSUnicodeLength;
import com.soltedex.connect.common.sysparam.composer.MaximumConnectionsPerDomain;
import com.soltedex.connect.common.sysparam.composer.MergeTagsSysParam;
import com.soltedex.connect.common.sysparam.composer.MessageBodyCharset;
import com.soltedex.connect.common.sysparam.composer.MessageBodyTransferEncoding;
import com.soltedex.connect.common.sysparam.composer.MessageHeaderCharset;
import com.soltedex.connect.common.sysparam.composer.MessageHeaderTransferEncoding;
import com.soltedex.connect.common.sysparam.composer.MessagesPerConnection;
import com.soltedex.connect.common.sysparam.composer.MpaHeaderMessage;
import com.soltedex.connect.common.sysparam.composer.OwnerCannotApproveCampaign;
import com.soltedex.connect.common.sysparam.composer.ReceiverDomainSelector;
import com.soltedex.connect.common.sysparam.composer.SMSContentType;
import com.soltedex.connect.common.sysparam.composer.SMTPServerList;
import com.soltedex.connect.common.sysparam.composer.SendDetectorstoAOL;
import com.soltedex.connect.common.sysparam.composer.SendHTMLtoAOL;
import com.soltedex.connect.common.sysparam.composer.SendRateSyncInterval;
import com.soltedex.connect.common.sysparam.composer.SigningKey;
import com.soltedex.connect.common.sysparam.composer.SimpleEmailServer;
import com.soltedex.connect.common.sysparam.composer.SimpleEmailSmtpPort;
import com.soltedex.connect.common.sysparam.composer.SmppEnableSendSync;
import com.soltedex.connect.common.sysparam.composer.SmppMaxNumberOfRetries;
import com.soltedex.connect.common.sysparam.composer.SmppMaxUnackedRequestQueue;
import com.soltedex.connect.common.sysparam.composer.SmppResponseTimeOutSeconds;
import com.soltedex.connect.common.sysparam.composer.SmtpHostName;
import com.soltedex.connect.common.sysparam.composer.SmtpReadTimeOutSeconds;
import com.soltedex.connect.common.sysparam.composer.SmtpRetryReadTimeOutSeconds;
import com.soltedex.connect.common.sysparam.composer.StagingSMTPServerList;
import com.soltedex.connect.common.sysparam.composer.TimeToClearContentCache;
import com.soltedex.connect.common.sysparam.composer.UseBaseHref;
import com.soltedex.connect.common.sysparam.composer.UseDirectDelivery;
import com.soltedex.connect.common.sysparam.composer.UseFromAddressWithoutTrackID;
import com.soltedex.connect.common.sysparam.composer.UseRelayFailover;
import com.soltedex.connect.common.sysparam.composer.WarningMaxDomainFailures;
import com.soltedex.connect.common.sysparam.connection.IntervalToRecheckSocketForErrors;
import com.soltedex.connect.common.sysparam.content.HttpDefaultCharset;
import com.soltedex.connect.common.sysparam.content.PrioritizeEmailOpenRate;
import com.soltedex.connect.common.sysparam.content.SubjectTagSysParam;
import com.soltedex.connect.common.sysparam.content.URLDecode;
import com.soltedex.connect.common.sysparam.content.UseInputFiltering;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeFrequency;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeSamplePercent;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeThreshold;
import com.soltedex.connect.common.sysparam.dbm.AnalyzeTimeWindow;
import com.soltedex.connect.common.sysparam.dbm.BounceTimeWindow;
import com.soltedex.connect.common.sysparam.dbm.DefaultDomainTableCache;
import com.soltedex.connect.common.sysparam.dbm.DefaultLinkTableCache;
import com.soltedex.connect.common.sysparam.dbm.GMToffset;
import com.soltedex.connect.common.sysparam.dbm.MaxBounce;
import com.soltedex.connect.common.sysparam.dbm.MaxBouncePeriod;
import com.soltedex.connect.common.sysparam.dbm.PMFrequency;
import com.soltedex.connect.common.sysparam.dbm.PMTransactionSize;
import com.soltedex.connect.common.sysparam.dbm.PeriodToRebuildLA;
import com.soltedex.connect.common.sysparam.dbm.ProfilerManagerEnabled;
import com.soltedex.connect.common.sysparam.dbm.ProfilerTimeWindow;
import com.soltedex.connect.common.sysparam.dbm.PurgeTimeWindow;
import com.soltedex.connect.common.sysparam.dbm.PurgeUsedCustSubscriptions;
import com.soltedex.connect.common.sysparam.dbm.RetainAfterDeletion;
import com.soltedex.connect.common.sysparam.dbm.RetainClickHistory;
import com.soltedex.connect.common.sysparam.dbm.RetainCounterHistory;
import com.soltedex.connect.common.sysparam.dbm.RetainCustMonthStats;
import com.soltedex.connect.common.sysparam.dbm.RetainCustWeekStats;
import com.soltedex.connect.common.sysparam.dbm.RetainCustomerAttributesHistory;
import com.soltedex.connect.common.sysparam.dbm.RetainCustomerQueue;
import com.soltedex.connect.common.sysparam.dbm.RetainDemoAggStats;
import com.soltedex.connect.common.sysparam.dbm.RetainDomainAggStats;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryCritical;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryDiagnostic;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryError;
import com.soltedex.connect.common.sysparam.dbm.RetainErrorHistoryWarning;
import com.soltedex.connect.common.sysparam.dbm.RetainEvents;
import com.soltedex.connect.common.sysparam.dbm.RetainLinkInfo;
import com.soltedex.connect.common.sysparam.dbm.RetainMessageHistory;
import com.soltedex.connect.common.sysparam.dbm.RetainStorageHistory;
import com.soltedex.connect.common.sysparam.dbm.RetainUnits;
import com.soltedex.connect.common.sysparam.dbm.SchemaVersion;
import com.soltedex.connect.common.sysparam.dbm.TableAnalyzeSetting;
import com.soltedex.connect.common.sysparam.dbm.TableAnalyzerEnabled;
import com.soltedex.connect.common.sysparam.dbm.UseValuesFromInstanceLog;
import com.soltedex.connect.common.sysparam.dns.DNSNameServers;
import com.soltedex.connect.common.sysparam.dns.DNSRetries;
import com.soltedex.connect.common.sysparam.dns.DNSTestDomain;
import com.soltedex.connect.common.sysparam.dns.DNSTimeOutSeconds;
import com.soltedex.connect.common.sysparam.dns.HostListCacheSize;
import com.soltedex.connect.common.sysparam.dns.MaxNameServerFailures;
import com.soltedex.connect.common.sysparam.domaincfg.DCMaxWaitTimeToBeReady;
import com.soltedex.connect.common.sysparam.domaincfg.DCPeriodToSynchWithDB;
import com.soltedex.connect.common.sysparam.domaincfg.PeriodToRebuildDomainConfigCache;
import com.soltedex.connect.common.sysparam.etl.CheckForDuplicateRows;
import com.soltedex.connect.common.sysparam.eventloader.AttachmentStorageFolder;
import com.soltedex.connect.common.sysparam.eventloader.ELEnqueueTimeout;
import com.soltedex.connect.common.sysparam.eventloader.ELHeloString;
import com.soltedex.connect.common.sysparam.eventloader.ELIgnoreEmailAddressAttribute;
import com.soltedex.connect.common.sysparam.eventloader.ELSmtpPort;
import com.soltedex.connect.common.sysparam.eventloader.ELSocketTimeout;
import com.soltedex.connect.common.sysparam.eventloader.EventLoaderDomainName;
import com.soltedex.connect.common.sysparam.eventloader.IgnoreSubscriptionStatus;
import com.soltedex.connect.common.sysparam.eventloader.JMSAcknowledgeMessageAfterResponse;
import com.soltedex.connect.common.sysparam.eventloader.JMSClientAcknowledgeEnabled;
import com.soltedex.connect.common.sysparam.eventloader.JMSExpiryTimeCustomPropertyName;
import com.soltedex.connect.common.sysparam.eventloader.JMSGlobalExpiryTime;
import com.soltedex.connect.common.sysparam.eventloader.MaxParsingThread;
import com.soltedex.connect.common.sysparam.eventloader.MaxSavingThread;
import com.soltedex.connect.common.sysparam.eventloader.PeriodToFlushDBCacheInMinutes;
import com.soltedex.connect.common.sysparam.http.ComposerProxyHost;
import com.soltedex.connect.common.sysparam.http.ComposerProxyPort;
import com.soltedex.connect.common.sysparam.http.ComposerUseProxy;
import com.soltedex.connect.common.sysparam.http.GuiContentProxyHost;
import com.soltedex.connect.common.sysparam.http.GuiContentProxyPort;
import com.soltedex.connect.common.sysparam.http.GuiContentUseProxy;
import com.soltedex.connect.common.sysparam.http.GuiLinksProxyHost;
import com.soltedex.connect.common.sysparam.http.GuiLinksProxyPort;
import com.soltedex.connect.common.sysparam.http.GuiLinksUseProxy;
import com.soltedex.connect.common.sysparam.http.HTSocketTimeout;
import com.soltedex.connect.common.sysparam.http.MaxIORetries;
import com.soltedex.connect.common.sysparam.http.MaxRedirects;
import com.soltedex.connect.common.sysparam.http.UrlFilenameEncodingCharset;
import com.soltedex.connect.common.sysparam.http.UrlParameterEncodingCharset;
import com.soltedex.connect.common.sysparam.internationalization.CurrencyLocale;
import com.soltedex.connect.common.sysparam.internationalization.GuiCharset;
import com.soltedex.connect.common.sysparam.monitor.PeriodToCheckMemoryUsage;
import com.soltedex.connect.common.sysparam.monitor.ThresholdMemory;
import com.soltedex.connect.common.sysparam.monitor.TimeForVMHeartbeat;
import com.soltedex.connect.common.sysparam.monitor.TimeToLookForExitFile;
import com.soltedex.connect.common.sysparam.monitor.TimeToMarkVMDead;
import com.soltedex.connect.common.sysparam.monitor.TimeToRelaunchVM;
import com.soltedex.connect.common.sysparam.monitor.TimeToUpdateBusyFile;
import com.soltedex.connect.common.sysparam.monitor.TimeToWaitForVMToDie;
import com.soltedex.connect.common.sysparam.processor.MailboxPollInterval;
import com.soltedex.connect.common.sysparam.profiler.BatchUpdateSize;
import com.soltedex.connect.common.sysparam.profiler.CheckFirstClick;
import com.soltedex.connect.common.sysparam.profiler.CheckFirstRead;
import com.soltedex.connect.common.sysparam.profiler.ConversionUseInterest;
import com.soltedex.connect.common.sysparam.profiler.DemoUnknownValue;
import com.soltedex.connect.common.sysparam.profiler.DomainCacheTimeoutMinutes;
import com.soltedex.connect.common.sysparam.profiler.EmailClientTypeDemo;
import com.soltedex.connect.common.sysparam.profiler.FetchBlockChronologically;
import com.soltedex.connect.common.sysparam.profiler.LinkCacheTimeoutMinutes;
import com.soltedex.connect.common.sysparam.profiler.MaxEntriesPerBlockGroup;
import com.soltedex.connect.common.sysparam.profiler.NumberOfLookupTMs;
import com.soltedex.connect.common.sysparam.profiler.PrioritizeAOL;
import com.soltedex.connect.common.sysparam.profiler.PrioritizeDomain;
import com.soltedex.connect.common.sysparam.profiler.ProfileCustomerInterests;
import com.soltedex.connect.common.sysparam.profiler.ProfilerBounceAnalysis;
import com.soltedex.connect.common.sysparam.profiler.ProfilerLogCheckInterval;
import com.soltedex.connect.common.sysparam.profiler.ProfilerSuspend;
import com.soltedex.connect.common.sysparam.profiler.ProfilingCustomerInterestOther;
import com.soltedex.connect.common.sysparam.profiler.ProfilingDailyAggEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingDemographicEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingDomainAggEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingHistoryOnly;
import com.soltedex.connect.common.sysparam.profiler.ProfilingLinkReportingEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingLinkTargetingEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingSeedlistCustomersEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingSmppAggEnabled;
import com.soltedex.connect.common.sysparam.profiler.ProfilingTargetingDisabled;
import com.soltedex.connect.common.sysparam.profiler.ReplyHistoryDBCheck;
import com.soltedex.connect.common.sysparam.profiler.SubscribeReferredCustomer;
import com.soltedex.connect.common.sysparam.profiler.TrackerLogProcessTimeWindow;
import com.soltedex.connect.common.sysparam.profiler.ValidateReferringCustomer;
import com.soltedex.connect.common.sysparam.receiver.ArchiveBounces;
import com.soltedex.connect.common.sysparam.receiver.AutoReplyFilter;
import com.soltedex.connect.common.sysparam.receiver.ChallengeReplyContentUrl;
import com.soltedex.connect.common.sysparam.receiver.ChallengeReplyFilter;
import com.soltedex.connect.common.sysparam.receiver.ChangeToTextFilter;
import com.soltedex.connect.common.sysparam.receiver.HeloString;
import com.soltedex.connect.common.sysparam.receiver.MRSmtpPort;
import com.soltedex.connect.common.sysparam.receiver.MRSocketTimeout;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverDomainName;
import com.soltedex.connect.common.sysparam.receiver.MailReceiverName;
import com.soltedex.connect.common.sysparam.receiver.NoContextFilter;
import com.soltedex.connect.common.sysparam.receiver.NoContextSmppFilter;
import com.soltedex.connect.common.sysparam.receiver.PersistBounceFilter;
import com.soltedex.connect.common.sysparam.receiver.SendCSRConfirmationEmail;
import com.soltedex.connect.common.sysparam.receiver.ShowHostnameInSmtpResponse;
import com.soltedex.connect.common.sysparam.receiver.SpamFBLReplyFilter;
import com.soltedex.connect.common.sysparam.receiver.TempBounceFilter;
import com.soltedex.connect.common.sysparam.receiver.UnprocessedMessagesArchiveDir;
import com.soltedex.connect.common.sysparam.receiver.UnprocessedSmppArchiveDir;
import com.soltedex.connect.common.sysparam.receiver.UnsubscribeFilter;
import com.soltedex.connect.common.sysparam.receiver.ValidateRecipientAddress;
import com.soltedex.connect.common.sysparam.smtp.MailSenderSuspend;
import com.soltedex.connect.common.sysparam.smtp.MaxMsgCount;
import com.soltedex.connect.common.sysparam.smtp.MaxMsgSize;
import com.soltedex.connect.common.sysparam.smtp.MinMsgSize;
import com.soltedex.connect.common.sysparam.smtp.ReadTimeOutSeconds;
import com.soltedex.connect.common.sysparam.storage.AgeThrottleSeconds;
import com.soltedex.connect.common.sysparam.storage.ComposerSyncLogMaxAgeArchived;
import com.soltedex.connect.common.sysparam.storage.ComposerSyncLogMaxArchived;
import com.soltedex.connect.common.sysparam.storage.FileSizeThrottle;
import com.soltedex.connect.common.sysparam.storage.ObjectCountThrottle;
import com.soltedex.connect.common.sysparam.storage.StorageDir;
import com.soltedex.connect.common.sysparam.sys.AdminNotifyAddresses;
import com.soltedex.connect.common.sysparam.sys.CheckIntervalMinutes;
import com.soltedex.connect.common.sysparam.sys.DbaNotifyAddresses;
import com.soltedex.connect.common.sysparam.sys.DebugSettings;
import com.soltedex.connect.common.sysparam.sys.EmailAddressesDegraded;
import com.soltedex.connect.common.sysparam.sys.EmailAddressesFailure;
import com.soltedex.connect.common.sysparam.sys.EmailAddressesSuccess;
import com.soltedex.connect.common.sysparam.sys.EnableDebugAssertion;
import com.soltedex.connect.common.sysparam.sys.FileTransferPort;
import com.soltedex.connect.common.sysparam.sys.FileTransferProtocol;
import com.soltedex.connect.common.sysparam.sys.HangBeforeEscalatingErrorSeconds;
import com.soltedex.connect.common.sysparam.sys.HangCheckIntervalSeconds;
import com.soltedex.connect.common.sysparam.sys.InstallHome;
import com.soltedex.connect.common.sysparam.sys.InterestingDeliveryRatio;
import com.soltedex.connect.common.sysparam.sys.MaxTimePendingMinutes;
import com.soltedex.connect.common.sysparam.sys.MinTimeToCalculateProfilerPerformance;
import com.soltedex.connect.common.sysparam.sys.OnlineHelpLocation;
import com.soltedex.connect.common.sysparam.sys.RemoteStatus;
import com.soltedex.connect.common.sysparam.sys.RunSystemMonitor;
import com.soltedex.connect.common.sysparam.sys.SftpDisableHostValidation;
import com.soltedex.connect.common.sysparam.sys.SftpSendOnlyAsBinary;
import com.soltedex.connect.common.sysparam.sys.SuccesiveTryFailure;
import com.soltedex.connect.common.sysparam.sys.TimeSliceForHistoricalView;
import com.soltedex.connect.common.sysparam.sys.UnregisteredLink;
import com.soltedex.connect.common.sysparam.tq.AllRowsOptimization;
import com.soltedex.connect.common.sysparam.tq.FullCountThreshold;
import com.soltedex.connect.common.sysparam.tq.IncludeSeedList;
import com.soltedex.connect.common.sysparam.tq.TimeBeforeAllowCountDelete;
import com.soltedex.connect.common.sysparam.tq.UseEnhancedCustomerJoins;
import com.soltedex.connect.common.sysparam.tracker.ClickCookieLifeCycle;
import com.soltedex.connect.common.sysparam.tracker.CompactPolicyHeader;
import com.soltedex.connect.common.sysparam.tracker.ConfirmedCookieLifeCycle;
import com.soltedex.connect.common.sysparam.tracker.ConversionKeyword;
import com.soltedex.connect.common.sysparam.tracker.CustomerCookieLifeCycle;
import com.soltedex.connect.common.sysparam.tracker.ExternalTrackerServerURL;
import com.soltedex.connect.common.sysparam.tracker.ExternalTrackerURLSuffix;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendDefaultText;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendFormURL;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendPageCacheReloadInterval;
import com.soltedex.connect.common.sysparam.tracker.InviteFriendSucessPage;
import com.soltedex.connect.common.sysparam.tracker.LinkPrefix;
import com.soltedex.connect.common.sysparam.tracker.LogConversionLevel;
import com.soltedex.connect.common.sysparam.tracker.PreFillCustAddrInUnsubForm;
import com.soltedex.connect.common.sysparam.tracker.PreserveRedirectURLCase;
import com.soltedex.connect.common.sysparam.tracker.TRHttpPort;
import com.soltedex.connect.common.sysparam.tracker.TRSocketTimeout;
import com.soltedex.connect.common.sysparam.tracker.TrackerAbsoluteName;
import com.soltedex.connect.common.sysparam.tracker.TrackerDefaultLink;
import com.soltedex.connect.common.sysparam.tracker.TrackerHostPath;
import com.soltedex.connect.common.sysparam.tracker.TrackerHostSeparater;
import com.soltedex.connect.common.sysparam.tracker.TrackerRootDir;
import com.soltedex.connect.common.sysparam.tracker.UnsubscribeMeFormURL;
import com.soltedex.connect.common.sysparam.tracker.UnsubscribeMeSubmittedFormURL;
import com.soltedex.connect.common.sysparam.tracker.UseCookie;
import com.soltedex.connect.common.sysparam.vc.MailReceiverHost;
import com.soltedex.connect.common.sysparam.vc.MailReceiverPort;
import com.soltedex.connect.common.sysparam.vc.RequestResendIntervalSeconds;
import com.soltedex.connect.common.sysparam.vc.VCEmailAddresses;
import com.soltedex.connect.common.sysparam.vc.VCSmtpPort;
import com.soltedex.connect.common.sysparam.webservice.DeleteAssociateData;
import com.soltedex.connect.survey.config.SurveyFormActionSysParam;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Each registered subclass is constructed once inside getAllParameters, and the state held here
 * (name, metadata, listeners, flags) belongs to that instance. The class is Serializable, but the
 * listener list and transaction manager are transient, so readObject rebuilds the one that
 * deserialization would otherwise leave null.
 */
public abstract class SysParam implements Serializable {

    /**
     * Type codes returned by getType, running from 1 to 5. Nothing in this class reads them, so
     * their meaning is set by the subclasses that return them and by the callers that test them.
     */
    public static final int SYSPARAM_TYPE_BOOLEAN = 1;

    public static final int SYSPARAM_TYPE_INTEGER = 2;

    public static final int SYSPARAM_TYPE_STRING = 3;

    public static final int SYSPARAM_TYPE_LIST = 4;

    public static final int SYSPARAM_TYPE_ENCODETEXT = 5;

    /**
     * Category codes stored with setCategoryCode and written to the row by updateRow. They run 1
     * through 7 with no gaps.
     */
    public static final int CATEGORY_I18N = 1;

    public static final int CATEGORY_CONTENT = 2;

    public static final int CATEGORY_NETWORK = 3;

    public static final int CATEGORY_MAIL_RECEIVING = 4;

    public static final int CATEGORY_MAIL_SENDING = 5;

    public static final int CATEGORY_DATABASE = 6;

    public static final int CATEGORY_NOTIFICATION = 7;

    /**
     * The install category is 99 rather than the next number after 7, so it is not part of the 1
     * to 7 run.
     */
    public static final int CATEGORY_INSTALL = 99;

    /**
     * Usage frequency codes, from 1 for sometimes modified to 3 for never modified. A new instance
     * starts at NEVER_MODIFIED until a subclass or syncWithDatabase sets another value.
     */
    public static final int SOMETIMES_MODIFIED = 1;

    public static final int RARELY_MODIFIED = 2;

    public static final int NEVER_MODIFIED = 3;

    /**
     * Starts at 0, which matches none of the CATEGORY_ constants. A parameter written by
     * storeStringValueToDB before any setCategoryCode or syncWithDatabase call is therefore stored
     * with category 0.
     */
    private int categoryCode = 0;

    private int usageFrequencyCode = NEVER_MODIFIED;

    /**
     * Short display name. The constructor first derives it from the class name, and
     * syncWithDatabase or setLabel can replace it. updateRow writes whatever it holds at the time
     * of the write.
     */
    private String label;

    /**
     * One list shared by every instance in the process. Java serialization does not write static
     * fields, so this list is never part of an instance's serialized form. addToPostInstall
     * appends to it, and readObject replaces it.
     */
    private static transient VArray postInstall = new VArray();

    /**
     * Listeners that processCachedSysParams tells about value changes. transferCallbackData gives
     * this same list object to the replacing instance, so the old and new instances share one list
     * rather than holding copies.
     */
    private transient VArray cachedComponents = new VArray();

    /**
     * When true, a changed value stops the process instead of notifying listeners.
     * registerImmutableCached sets it, and transferCallbackData carries it to the replacing
     * instance.
     */
    private boolean immutable = false;

    /**
     * Key used to find this parameter's row in the system parameters table, both by
     * storeStringValueToDB and by syncWithDatabase. updateCache also uses it as the key when it
     * puts the instance into the registry.
     */
    private String name;

    /**
     * Help text. updateRow writes it to the row's description column, and syncWithDatabase reloads
     * it from that column.
     */
    private String help;

    /**
     * In this class it is set only through the constructor. isEditable reports it, and no method
     * here checks it before a database write.
     */
    private boolean editable = true;

    /**
     * Package-private flag. setUseCached sets it to true and nothing in this class sets it back to
     * false, so once set it stays set on this instance.
     */
    boolean useCached = false;

    /**
     * Equals true. Passing it as the constructor's editable argument marks the parameter as
     * editable.
     */
    public static final boolean IS_EDITABLE = true;

    /**
     * The registry built by getAllParameters. It stays null until the first constructor call or
     * lookup. Once built, the same table is returned every time, so every caller shares it and any
     * change made to it is seen by all.
     */
    private static StringHashtable parameters;

    /**
     * Optional transaction for writes. When it is null, updateRow writes the row without one.
     * Because the field is transient, it is null again after deserialization.
     */
    private transient TransactionManager tm;

    /**
     * Stores the name, help text and editable flag, derives a label, and makes sure the registry
     * exists. The registry is built by constructing subclasses, so every subclass constructor
     * passes through here, including the ones run while the registry itself is being built.
     */
    public SysParam(String name, String help, boolean editable) {
        this.name = name;
        this.help = help;
        this.editable = editable;
        // The label is taken from the class name with the package removed. For example,
        // "com.soltedex.connect.common.sysparam.dns.DNSRetries" gives "DNSRetries". A name with no dot
        // gives lastIndexOf -1, so the whole name is used.
        String tempLabel = getClass().getName();
        label = tempLabel.substring(tempLabel.lastIndexOf('.') + 1);
        // Building the registry constructs more subclasses, and each of them runs this constructor
        // again. The recursion stops because getAllParameters assigns the new, still empty table
        // to parameters before it creates its first instance, so those nested calls see a non-null
        // field and skip this call. If the first construction in the process happens outside
        // getAllParameters, that first instance is separate from the one the registry holds under
        // its name.
        if (parameters == null) getAllParameters();
    }

    /**
     * Changes only the key used for database reads and writes. The registry entry keeps the key it
     * was put under unless updateCache or another put stores it again.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
	 * method decides the param data type
	 * @return int type of param
	 */
    public abstract int getType();

    /**
	 * method returns the category of param
	 * @return int category code
	 */
    public int getCategoryCode() {
        return categoryCode;
    }

    /**
	 * method sets the category of param
	 */
    public void setCategoryCode(int categoryCode) {
        // Accepts any int without checking it against the CATEGORY_ constants. The value reaches
        // the database at the next updateRow.
        this.categoryCode = categoryCode;
    }

    /**
	 * method gets the param label
	 * @return String label
	 */
    public String getLabel() {
        return label;
    }

    /**
	 * method sets the label
	 */
    public void setLabel(String label) {
        // Replaces the label derived from the class name. The new label is written on the next
        // storeStringValueToDB call that actually writes, and the next syncWithDatabase call
        // overwrites it.
        this.label = label;
    }

    /**
	 * method returns the FrequencyCode
	 * @return int
	 */
    public int getUsageFrequencyCode() {
        return usageFrequencyCode;
    }

    /**
	 * method sets the FrequencyCode
	 */
    public void setUsageFrequencyCode(int usageFrequencyCode) {
        // Has no range check, so values outside 1 to 3 are stored and later written exactly as
        // given.
        this.usageFrequencyCode = usageFrequencyCode;
    }

    /**
     * Adds this instance to the shared post-install list at most once. The scan compares with ==,
     * so only this exact object is kept from being added twice. For example, if instance A is
     * already listed, a second call on A returns from the loop, but a call on a new instance A2 of
     * the same class appends it, giving two entries for one class.
     */
    protected void addToPostInstall() {
        for (int i = 0; i < postInstall.size(); i++) {
            if (postInstall.elementAt(i) == this) {
                return;
            }
        }
        // Reached only when no entry in the list is this object. The new entry goes at the end, so
        // the list keeps the order in which instances were added.
        postInstall.addElement(this);
    }

    /**
	 * returns the params registered for post install
	 * @return VArray postInstall
	 */
    public static VArray getPostInstallParams() {
        // Returns the shared list itself, not a copy, so a caller that adds or removes entries
        // changes what every later caller sees. readObject replaces the field with a new list, so
        // a reference obtained before a deserialization does not show entries added after it.
        return postInstall;
    }

    /**
	 * @return The param name as expected in the system_parameters table
	 * returns the paramname
	 */
    public String getParamName() {
        // Returns the name set by the constructor or by setName. This name is the database row key
        // and, in updateCache, the registry key.
        return name;
    }

    /**
	 * method returns the flag if param is editable
	 * @return boolean
	 */
    public boolean isEditable() {
        // Reports the constructor's flag. No method in this class checks it before
        // storeStringValueToDB or setValue runs.
        return editable;
    }

    /**
	 * method sets the param to cached
	 * @return void
	 */
    public final void setUseCached() {
        // Declared final, so subclasses cannot change it. It can only turn the flag on.
        useCached = true;
    }

    /**
	 * method returns the flag if param is cached
	 * @return boolean
	 */
    public final boolean isUseCached() {
        // Declared final. It reads the same package-private field that setUseCached sets.
        return useCached;
    }

    /**
	 * here the value is converted to string
	 * @return String value
	 */
    public abstract String convertToString();

    /**
	 * says method to set given value to system settings
	 * @param val value
	 * @return void
	 */
    public abstract void setValue(String val);

    /**
	 * says method to set the given value to db for first time
	 * @param val value
	 * @return void
	 */
    public abstract void seedValue(String val);

    /**
	 * @return The help text of this class
	 * returns the help text of this class
	 */
    public String getHelpText() {
        // Returns the current help text. This is either the constructor's text or the description
        // last loaded by syncWithDatabase or set with setHelpText.
        return help;
    }

    /**
	 * sets the help text value
	 * @param setHelp
	 * @return void
	 */
    public void setHelpText(String setHelp) {
        // Sets the text that updateRow writes as the row description. syncWithDatabase calls this
        // method with the stored description, so a value set here is lost on the next sync unless
        // a write happened first.
        this.help = setHelp;
    }

    /**
	 * method updates the given sysparam row
	 * @param row SystemParametersRow
	 * @return void
	 */
    private void updateRow(SystemParametersRow row) {
        // Copies this instance's metadata onto the row and then writes the row. Every write
        // through storeStringValueToDB therefore also overwrites the row's category, frequency,
        // label and description with the values held in memory. A parameter that was never synced
        // or set writes category 0, NEVER_MODIFIED, the label derived from its class name, and the
        // constructor's help text.
        row.setCategoryCode(categoryCode);
        row.setUsageFrequencyCode(usageFrequencyCode);
        row.setLabel(label);
        row.setDescription(help);
        // If a transaction manager has been set, the row is written within that transaction;
        // otherwise row.update() is called on its own.
        if (tm == null) row.update(); else row.update(tm);
    }

    /**
	 * Store the value into the database or update the one that already exists
	 * @param value
	 * @exception SysParamException
	 * skips the write when the stored value is unchanged
	 */
    protected final void storeStringValueToDB(String value) throws SysParamException {
        // Looks up the row by name. If the row exists and its value equals the new one, the method
        // returns without writing. Otherwise it creates the row if it is missing, sets the value,
        // and writes the row together with the current metadata. Subclasses call this method with
        // the string form of their value.
        SystemParametersTable table = SystemParametersTable.getInstance();
        SystemParametersRow row = (SystemParametersRow) table.getRowByName(name);
        if (row != null) {
            String rowValue = row.getValue();
            // When the stored value is equal, the method returns before updateRow, so metadata
            // changed in memory is not written either. For example, a stored "30" and a new "30"
            // write nothing even if setLabel was called in between, while a new "60" writes both
            // value and metadata. The comparison is exact and case-sensitive, so "True" against
            // "true" counts as a change.
            if (rowValue.equals(value)) return;
        } else {
            // When no row exists yet, a new row from the table is given this parameter's name. The
            // same method therefore adds a missing parameter and updates an existing one.
            row = (SystemParametersRow) table.createRow();
            row.setName(name);
        }
        // Reached for a new row or a changed value. The value is set before updateRow, so a single
        // write carries both the value and the metadata.
        row.setValue(value);
        updateRow(row);
    }

    /**
	 * method syncs the systemparam value with db
	 * @return void
	 */
    public void syncWithDatabase() {
        // Loads this parameter from its row. The stored string goes through the subclass's
        // setValue, and then the help text, label, category and frequency replace the values in
        // memory. Nothing is written back to the database.
        SystemParametersTable table = SystemParametersTable.getInstance();
        SystemParametersRow row = (SystemParametersRow) table.getRowByName(name);
        if (row != null) {
            // setValue runs before the metadata is copied, so a subclass that reads its own label
            // or category while parsing still sees the old values.
            setValue(row.getValue());
            setHelpText(row.getDescription());
            setLabel(row.getLabel());
            setCategoryCode(row.getCategoryCode());
            setUsageFrequencyCode(row.getUsageFrequencyCode());
        } else {
            // When there is no row, the instance keeps its current value and metadata. The missing
            // name is logged before the assertion call below.
            Log.println("System parameter: " + name + " does not exist in database");
            // Called with false on this path only. What that call does depends on the Debug class
            // and its settings.
            Debug.kcassert(false);
        }
    }

    /**
	 * method cache the call back component
	 * @param SysParamCachable
	 * @return void
	 */
    public void registerCallBack(SysParamCachable cacheSysParamComponent) {
        // Appends without checking for duplicates, so a component registered twice receives each
        // change twice. The list is passed to replacing instances, so a registration made on the
        // old instance still receives changes after a reload through processCachedSysParams.
        this.cachedComponents.addElement(cacheSysParamComponent);
    }

    public void registerImmutableCached() {
        // Marks this parameter so that any later change to its value found by
        // processCachedSysParams exits the process instead of updating listeners. No public method
        // in this class turns the flag off.
        this.immutable = true;
    }

    /**
	 * method checks and process the cached params
	 * @param SysParam
	 * @return void
	 */
    public void processCachedSysParams(SysParam newParam) {
        // Called on the instance currently in use, with a freshly loaded one as the argument. The
        // listener list and immutable flag are passed to the new instance first, whatever the
        // outcome, so that instance can serve as the old one in the next comparison. The values
        // are compared using their convertToString forms.
        transferCallbackData(newParam);
        // Only a difference in string form counts. Equal strings, such as "10" and "10", lead to
        // nothing beyond passing the listeners and flag. "10" against "20" takes one of the two
        // branches below and then logs both values.
        if (!newParam.convertToString().equals(this.convertToString())) {
            if (immutable) {
                Log.println("Restarting this process due to a change in the following system parameter: " + this.getParamName());
                // An immutable parameter cannot be changed in place, so the process is asked to
                // exit, and listeners are not called in this branch.
                CRMRuntime.getInstance().exit();
            } else {
                // Each listener receives the new instance, in registration order. If a listener
                // throws, the exception ends the loop, so later listeners and the change log line
                // below do not run.
                for (int i = 0; i < cachedComponents.size(); i++) {
                    SysParamCachable cacheSysParamComponent = (SysParamCachable) cachedComponents.elementAt(i);
                    Debug.MO.println("Local cached SysParam " + newParam.getParamName() + " was changed.");
                    cacheSysParamComponent.updateCachedSysParam(newParam);
                }
            }
            // Runs after either branch, but in the immutable branch it is reached only if exit()
            // returns. The old value is read from this instance, which has not been changed, so
            // the line shows both the old and the new value.
            Log.println(newParam.getParamName() + " has changed " + " old value = " + this.convertToString() + " new value = " + newParam.convertToString());
        }
    }

    /**
	 * transfers the call back components from the old sys param
	 * @param VArray
	 * @return void
	 */
    private void setCallbackComponents(VArray components) {
        // Assigns the reference, so both instances share one list. A component registered
        // afterwards on either instance is seen by both.
        this.cachedComponents = components;
    }

    /**
	 * sets the immutable flag from the old sys param
	 * @param boolean
	 * @return void
	 */
    private void setImmutable(boolean immutable) {
        // Private and called only from transferCallbackData. It turns the flag off on the new
        // instance when the old one was not immutable.
        this.immutable = immutable;
    }

    /**
	 * to transfer the call back data
	 * @param SysParam
	 * @return void
	 */
    private void transferCallbackData(SysParam newParam) {
        // Both assignments overwrite newParam's own state, including any callbacks registered
        // directly on newParam before this call.
        newParam.setImmutable(this.immutable);
        newParam.setCallbackComponents(this.cachedComponents);
    }

    /**
	 * method gets the sysparam for the given name
	 * @param String
	 * @return SysParam
	 */
    public static SysParam getSysParamByName(String name) {
        // Looks up the name in the registry, building the registry on first use. The cast relies
        // on every value in the table being a SysParam, which is true of every entry this class
        // puts in it.
        return (SysParam) getAllParameters().get(name);
    }

    public void setTransactionManager(TransactionManager tm) {
        // Later writes from updateRow use this transaction until it is set again. Passing null
        // returns to writes without a transaction.
        this.tm = tm;
    }

    /**
	 * method returns all system params
	 * @return StringHashtable
	 */
    public static StringHashtable getAllParameters() {
        // Builds the registry once and returns the same table on every later call. Each entry is
        // keyed by the static getName() of its subclass and holds the single instance constructed
        // here. The local variables only carry each new instance to its put, so which variable a
        // parameter passes through has no effect on the table.
        if (parameters != null) return parameters;
        // Must be assigned before the first instance is created below. Each new runs the SysParam
        // constructor, which calls getAllParameters while this field is null, so creating an
        // instance before this line would recurse without end.
        parameters = new StringHashtable();
        // Classes from the aliaser package start the table. Every class in the list is constructed
        // on the first access to the registry, even in a process that never reads that parameter.
        SysParam la = new PeriodToSynchWithDB();
        parameters.put(PeriodToSynchWithDB.getName(), la);
        la = new MaxWaitTimeToBeReady();
        parameters.put(MaxWaitTimeToBeReady.getName(), la);
        // Classes from the domaincfg package. A subclass that is not put here, or through
        // updateCache, or by a caller into the shared table, is not returned by getSysParamByName.
        SysParam dc = new PeriodToRebuildDomainConfigCache();
        parameters.put(PeriodToRebuildDomainConfigCache.getName(), dc);
        dc = new DCMaxWaitTimeToBeReady();
        parameters.put(DCMaxWaitTimeToBeReady.getName(), dc);
        dc = new DCPeriodToSynchWithDB();
        parameters.put(DCPeriodToSynchWithDB.getName(), dc);
        // Classes from the internationalization package.
        SysParam in = new GuiCharset();
        parameters.put(GuiCharset.getName(), in);
        in = new CurrencyLocale();
        parameters.put(CurrencyLocale.getName(), in);
        // Mostly classes from the dbm package. RebuildDefaultTrackerLinks from the aliaser
        // package, and ProfilerLogCheckInterval and TrackerLogProcessTimeWindow from the profiler
        // package, pass through the same variable, and this changes nothing about their entries.
        SysParam dbm = new SchemaVersion();
        parameters.put(SchemaVersion.getName(), dbm);
        dbm = new PurgeTimeWindow();
        parameters.put(PurgeTimeWindow.getName(), dbm);
        dbm = new RetainUnits();
        parameters.put(RetainUnits.getName(), dbm);
        dbm = new RetainAfterDeletion();
        parameters.put(RetainAfterDeletion.getName(), dbm);
        dbm = new RetainClickHistory();
        parameters.put(RetainClickHistory.getName(), dbm);
        dbm = new RetainCounterHistory();
        parameters.put(RetainCounterHistory.getName(), dbm);
        dbm = new RetainCustomerAttributesHistory();
        parameters.put(RetainCustomerAttributesHistory.getName(), dbm);
        dbm = new RetainCustWeekStats();
        parameters.put(RetainCustWeekStats.getName(), dbm);
        dbm = new RetainCustomerQueue();
        parameters.put(RetainCustomerQueue.getName(), dbm);
        dbm = new RetainCustMonthStats();
        parameters.put(RetainCustMonthStats.getName(), dbm);
        dbm = new RetainDemoAggStats();
        parameters.put(RetainDemoAggStats.getName(), dbm);
        dbm = new RetainDomainAggStats();
        parameters.put(RetainDomainAggStats.getName(), dbm);
        dbm = new RetainErrorHistoryDiagnostic();
        parameters.put(RetainErrorHistoryDiagnostic.getName(), dbm);
        dbm = new RetainErrorHistoryWarning();
        parameters.put(RetainErrorHistoryWarning.getName(), dbm);
        dbm = new RetainErrorHistoryError();
        parameters.put(RetainErrorHistoryError.getName(), dbm);
        dbm = new RetainErrorHistoryCritical();
        parameters.put(RetainErrorHistoryCritical.getName(), dbm);
        dbm = new RetainEvents();
        parameters.put(RetainEvents.getName(), dbm);
        dbm = new RetainMessageHistory();
        parameters.put(RetainMessageHistory.getName(), dbm);
        dbm = new RetainStorageHistory();
        parameters.put(RetainStorageHistory.getName(), dbm);
        dbm = new PurgeUsedCustSubscriptions();
        parameters.put(PurgeUsedCustSubscriptions.getName(), dbm);
        dbm = new AnalyzeThreshold();
        parameters.put(AnalyzeThreshold.getName(), dbm);
        dbm = new AnalyzeSamplePercent();
        parameters.put(AnalyzeSamplePercent.getName(), dbm);
        dbm = new AnalyzeFrequency();
        parameters.put(AnalyzeFrequency.getName(), dbm);
        dbm = new AnalyzeTimeWindow();
        parameters.put(AnalyzeTimeWindow.getName(), dbm);
        dbm = new BounceTimeWindow();
        parameters.put(BounceTimeWindow.getName(), dbm);
        dbm = new MaxBounce();
        parameters.put(MaxBounce.getName(), dbm);
        dbm = new MaxBouncePeriod();
        parameters.put(MaxBouncePeriod.getName(), dbm);
        dbm = new GMToffset();
        parameters.put(GMToffset.getName(), dbm);
        dbm = new RetainLinkInfo();
        parameters.put(RetainLinkInfo.getName(), dbm);
        dbm = new PeriodToRebuildLA();
        parameters.put(PeriodToRebuildLA.getName(), dbm);
        dbm = new RebuildDefaultTrackerLinks();
        parameters.put(RebuildDefaultTrackerLinks.getName(), dbm);
        dbm = new PMFrequency();
        parameters.put(PMFrequency.getName(), dbm);
        dbm = new PMTransactionSize();
        parameters.put(PMTransactionSize.getName(), dbm);
        dbm = new ProfilerTimeWindow();
        parameters.put(ProfilerTimeWindow.getName(), dbm);
        dbm = new ProfilerManagerEnabled();
        parameters.put(ProfilerManagerEnabled.getName(), dbm);
        dbm = new TableAnalyzerEnabled();
        parameters.put(TableAnalyzerEnabled.getName(), dbm);
        dbm = new DefaultLinkTableCache();
        parameters.put(DefaultLinkTableCache.getName(), dbm);
        dbm = new DefaultDomainTableCache();
        parameters.put(DefaultDomainTableCache.getName(), dbm);
        dbm = new ProfilerLogCheckInterval();
        parameters.put(ProfilerLogCheckInterval.getName(), dbm);
        dbm = new TrackerLogProcessTimeWindow();
        parameters.put(TrackerLogProcessTimeWindow.getName(), dbm);
        dbm = new TableAnalyzeSetting();
        parameters.put(TableAnalyzeSetting.getName(), dbm);
        // Classes from the cm package. Each constructor runs while the table is only partly
        // filled, so a subclass constructor that looked up another parameter by name would find
        // only the entries put above it.
        SysParam cm = new IncludeEmailDetector();
        parameters.put(IncludeEmailDetector.getName(), cm);
        cm = new InitialResendDelay();
        parameters.put(InitialResendDelay.getName(), cm);
        cm = new InstanceSyncIntervalSeconds();
        parameters.put(InstanceSyncIntervalSeconds.getName(), cm);
        cm = new MaximumResendDelay();
        parameters.put(MaximumResendDelay.getName(), cm);
        cm = new MaximumSendAttempts();
        parameters.put(MaximumSendAttempts.getName(), cm);
        cm = new ReadDetectorSamplingPercent();
        parameters.put(ReadDetectorSamplingPercent.getName(), cm);
        cm = new ExternalReadDetectorSamplingPercent();
        parameters.put(ExternalReadDetectorSamplingPercent.getName(), cm);
        cm = new PreppingBatchSize();
        parameters.put(PreppingBatchSize.getName(), cm);
        cm = new PreppingFetchSize();
        parameters.put(PreppingFetchSize.getName(), cm);
        cm = new ExecutionFetchSize();
        parameters.put(ExecutionFetchSize.getName(), cm);
        cm = new CheckPausedStateIntervalSeconds();
        parameters.put(CheckPausedStateIntervalSeconds.getName(), cm);
        cm = new IgnoreCustStatusInSubscriptions();
        parameters.put(IgnoreCustStatusInSubscriptions.getName(), cm);
        // Classes from the monitor package.
        SysParam mo = new TimeToUpdateBusyFile();
        parameters.put(TimeToUpdateBusyFile.getName(), mo);
        mo = new TimeToLookForExitFile();
        parameters.put(TimeToLookForExitFile.getName(), mo);
        mo = new TimeToMarkVMDead();
        parameters.put(TimeToMarkVMDead.getName(), mo);
        mo = new TimeToWaitForVMToDie();
        parameters.put(TimeToWaitForVMToDie.getName(), mo);
        mo = new TimeToRelaunchVM();
        parameters.put(TimeToRelaunchVM.getName(), mo);
        mo = new TimeForVMHeartbeat();
        parameters.put(TimeForVMHeartbeat.getName(), mo);
        mo = new ThresholdMemory();
        parameters.put(ThresholdMemory.getName(), mo);
        mo = new PeriodToCheckMemoryUsage();
        parameters.put(PeriodToCheckMemoryUsage.getName(), mo);
        // Classes from the composer package. This variable is used again further down for more
        // composer classes and one class from the smtp package.
        SysParam ms = new UseBaseHref();
        parameters.put(UseBaseHref.getName(), ms);
        ms = new MaxFetchingThread();
        parameters.put(MaxFetchingThread.getName(), ms);
        ms = new MaxNumberOfRetries();
        parameters.put(MaxNumberOfRetries.getName(), ms);
        ms = new SMTPServerList();
        parameters.put(SMTPServerList.getName(), ms);
        ms = new CheckTimeOutPeriod();
        parameters.put(CheckTimeOutPeriod.getName(), ms);
        ms = new MaxFetchConnection();
        parameters.put(MaxFetchConnection.getName(), ms);
        ms = new DefaultXMailer();
        parameters.put(DefaultXMailer.getName(), ms);
        ms = new StagingSMTPServerList();
        parameters.put(StagingSMTPServerList.getName(), ms);
        ms = new MergeTagsSysParam();
        parameters.put(MergeTagsSysParam.getName(), ms);
        ms = new ContentCacheSize();
        parameters.put(ContentCacheSize.getName(), ms);
        ms = new InvalidContentMsgs();
        parameters.put(InvalidContentMsgs.getName(), ms);
        ms = new MpaHeaderMessage();
        parameters.put(MpaHeaderMessage.getName(), ms);
        ms = new HtmlHeaderMessage();
        parameters.put(HtmlHeaderMessage.getName(), ms);
        ms = new DisplayTextLength();
        parameters.put(DisplayTextLength.getName(), ms);
        ms = new MaxGlobalContentError();
        parameters.put(MaxGlobalContentError.getName(), ms);
        ms = new MaxContentError();
        parameters.put(MaxContentError.getName(), ms);
        ms = new ContentFetchStopTimeSeconds();
        parameters.put(ContentFetchStopTimeSeconds.getName(), ms);
        ms = new DomainsNotEncodeUrl();
        parameters.put(DomainsNotEncodeUrl.getName(), ms);
        ms = new DomainsNotSupportMPA();
        parameters.put(DomainsNotSupportMPA.getName(), ms);
        ms = new OwnerCannotApproveCampaign();
        parameters.put(OwnerCannotApproveCampaign.getName(), ms);
        ms = new UseFromAddressWithoutTrackID();
        parameters.put(UseFromAddressWithoutTrackID.getName(), ms);
        ms = new SmtpReadTimeOutSeconds();
        parameters.put(SmtpReadTimeOutSeconds.getName(), ms);
        ms = new MessageBodyCharset();
        parameters.put(MessageBodyCharset.getName(), ms);
        ms = new MessageBodyTransferEncoding();
        parameters.put(MessageBodyTransferEncoding.getName(), ms);
        ms = new MessageHeaderCharset();
        parameters.put(MessageHeaderCharset.getName(), ms);
        ms = new MessageHeaderTransferEncoding();
        parameters.put(MessageHeaderTransferEncoding.getName(), ms);
        ms = new LoadFactor();
        parameters.put(LoadFactor.getName(), ms);
        ms = new UseDirectDelivery();
        parameters.put(UseDirectDelivery.getName(), ms);
        ms = new MailSendRate();
        parameters.put(MailSendRate.getName(), ms);
        ms = new SendRateSyncInterval();
        parameters.put(SendRateSyncInterval.getName(), ms);
        ms = new MailFarmCacheLimit();
        parameters.put(MailFarmCacheLimit.getName(), ms);
        ms = new AudienceCalculation();
        parameters.put(AudienceCalculation.getName(), ms);
        ms = new SMSContentType();
        parameters.put(SMSContentType.getName(), ms);
        ms = new MaxSMSLength();
        parameters.put(MaxSMSLength.getName(), ms);
        ms = new MSEnableFilterForQuietPeriodsOnDeployerOut();
        parameters.put(MSEnableFilterForQuietPeriodsOnDeployerOut.getName(), ms);
        // More classes from the composer package. Keeping them in a separate variable has no
        // effect on their keys or instances.
        SysParam msd = new ConnectionCacheSize();
        parameters.put(ConnectionCacheSize.getName(), msd);
        msd = new MessagesPerConnection();
        parameters.put(MessagesPerConnection.getName(), msd);
        msd = new DomainCacheSize();
        parameters.put(DomainCacheSize.getName(), msd);
        msd = new MaximumConnectionsPerDomain();
        parameters.put(MaximumConnectionsPerDomain.getName(), msd);
        msd = new DomainDisableFailures();
        parameters.put(DomainDisableFailures.getName(), msd);
        msd = new DomainDisableMinutes();
        parameters.put(DomainDisableMinutes.getName(), msd);
        msd = new DomainDisableMaxMinutes();
        parameters.put(DomainDisableMaxMinutes.getName(), msd);
        msd = new UseRelayFailover();
        parameters.put(UseRelayFailover.getName(), msd);
        msd = new WarningMaxDomainFailures();
        parameters.put(WarningMaxDomainFailures.getName(), msd);
        msd = new SmtpHostName();
        parameters.put(SmtpHostName.getName(), msd);
        msd = new SmtpRetryReadTimeOutSeconds();
        parameters.put(SmtpRetryReadTimeOutSeconds.getName(), msd);
        msd = new TimeToClearContentCache();
        parameters.put(TimeToClearContentCache.getName(), msd);
        msd = new ContentCacheExpiryTime();
        parameters.put(ContentCacheExpiryTime.getName(), msd);
        // Classes from the dns package.
        SysParam dns = new DNSTimeOutSeconds();
        parameters.put(DNSTimeOutSeconds.getName(), dns);
        dns = new DNSNameServers();
        parameters.put(DNSNameServers.getName(), dns);
        dns = new DNSTestDomain();
        parameters.put(DNSTestDomain.getName(), dns);
        dns = new DNSRetries();
        parameters.put(DNSRetries.getName(), dns);
        dns = new HostListCacheSize();
        parameters.put(HostListCacheSize.getName(), dns);
        dns = new MaxNameServerFailures();
        parameters.put(MaxNameServerFailures.getName(), dns);
        // The earlier variable is used again here: SimpleEmailServer, SimpleEmailSmtpPort,
        // DefaultSender and DefaultSenderName come from the composer package, and
        // MailSenderSuspend comes from the smtp package.
        ms = new SimpleEmailServer();
        parameters.put(SimpleEmailServer.getName(), ms);
        ms = new SimpleEmailSmtpPort();
        parameters.put(SimpleEmailSmtpPort.getName(), ms);
        ms = new DefaultSender();
        parameters.put(DefaultSender.getName(), ms);
        ms = new DefaultSenderName();
        parameters.put(DefaultSenderName.getName(), ms);
        ms = new MailSenderSuspend();
        parameters.put(MailSenderSuspend.getName(), ms);
        // Classes from the content package.
        SysParam ct = new HttpDefaultCharset();
        parameters.put(HttpDefaultCharset.getName(), ct);
        ct = new SubjectTagSysParam();
        parameters.put(SubjectTagSysParam.getName(), ct);
        ct = new PrioritizeEmailOpenRate();
        parameters.put(PrioritizeEmailOpenRate.getName(), ct);
        ct = new URLDecode();
        parameters.put(URLDecode.getName(), ct);
        ct = new UseInputFiltering();
        parameters.put(UseInputFiltering.getName(), ct);
        // Classes from the storage package.
        SysParam st = new FileSizeThrottle();
        parameters.put(FileSizeThrottle.getName(), st);
        st = new ObjectCountThrottle();
        parameters.put(ObjectCountThrottle.getName(), st);
        st = new AgeThrottleSeconds();
        parameters.put(AgeThrottleSeconds.getName(), st);
        st = new StorageDir();
        parameters.put(StorageDir.getName(), st);
        st = new ComposerSyncLogMaxArchived();
        parameters.put(ComposerSyncLogMaxArchived.getName(), st);
        st = new ComposerSyncLogMaxAgeArchived();
        parameters.put(ComposerSyncLogMaxAgeArchived.getName(), st);
        // Classes from the profiler package. The table records no grouping, so the order of puts
        // within this block does not matter for lookups.
        SysParam pr = new ValidateReferringCustomer();
        parameters.put(ValidateReferringCustomer.getName(), pr);
        pr = new SubscribeReferredCustomer();
        parameters.put(SubscribeReferredCustomer.getName(), pr);
        pr = new DemoUnknownValue();
        parameters.put(DemoUnknownValue.getName(), pr);
        pr = new LinkCacheTimeoutMinutes();
        parameters.put(LinkCacheTimeoutMinutes.getName(), pr);
        pr = new DomainCacheTimeoutMinutes();
        parameters.put(DomainCacheTimeoutMinutes.getName(), pr);
        pr = new MaxEntriesPerBlockGroup();
        parameters.put(MaxEntriesPerBlockGroup.getName(), pr);
        pr = new CheckFirstRead();
        parameters.put(CheckFirstRead.getName(), pr);
        pr = new CheckFirstClick();
        parameters.put(CheckFirstClick.getName(), pr);
        pr = new ProfilerSuspend();
        parameters.put(ProfilerSuspend.getName(), pr);
        pr = new ProfileCustomerInterests();
        parameters.put(ProfileCustomerInterests.getName(), pr);
        pr = new ProfilingEnabled();
        parameters.put(ProfilingEnabled.getName(), pr);
        pr = new ProfilingDemographicEnabled();
        parameters.put(ProfilingDemographicEnabled.getName(), pr);
        pr = new ProfilingDailyAggEnabled();
        parameters.put(ProfilingDailyAggEnabled.getName(), pr);
        pr = new ProfilingDomainAggEnabled();
        parameters.put(ProfilingDomainAggEnabled.getName(), pr);
        pr = new ProfilingLinkTargetingEnabled();
        parameters.put(ProfilingLinkTargetingEnabled.getName(), pr);
        pr = new ProfilingLinkReportingEnabled();
        parameters.put(ProfilingLinkReportingEnabled.getName(), pr);
        pr = new ReplyHistoryDBCheck();
        parameters.put(ReplyHistoryDBCheck.getName(), pr);
        pr = new ProfilingHistoryOnly();
        parameters.put(ProfilingHistoryOnly.getName(), pr);
        pr = new ProfilingCustomerInterestOther();
        parameters.put(ProfilingCustomerInterestOther.getName(), pr);
        pr = new FetchBlockChronologically();
        parameters.put(FetchBlockChronologically.getName(), pr);
        pr = new ProfilingTargetingDisabled();
        parameters.put(ProfilingTargetingDisabled.getName(), pr);
        pr = new NumberOfLookupTMs();
        parameters.put(NumberOfLookupTMs.getName(), pr);
        pr = new BatchUpdateSize();
        parameters.put(BatchUpdateSize.getName(), pr);
        pr = new ConversionUseInterest();
        parameters.put(ConversionUseInterest.getName(), pr);
        pr = new ProfilerBounceAnalysis();
        parameters.put(ProfilerBounceAnalysis.getName(), pr);
        pr = new ProfilingSmppAggEnabled();
        parameters.put(ProfilingSmppAggEnabled.getName(), pr);
        pr = new ProfilingSeedlistCustomersEnabled();
        parameters.put(ProfilingSeedlistCustomersEnabled.getName(), pr);
        // UnregisteredLink comes from the sys package, and DeleteAssociateData at the next put
        // comes from the webservice package.
        SysParam lg = new UnregisteredLink();
        parameters.put(UnregisteredLink.getName(), lg);
        SysParam ws = new DeleteAssociateData();
        parameters.put(DeleteAssociateData.getName(), ws);
        // EmailClientTypeDemo, PrioritizeDomain and PrioritizeAOL come from the profiler package;
        // SendHTMLtoAOL and SendDetectorstoAOL come from the composer package.
        SysParam sm = new EmailClientTypeDemo();
        parameters.put(EmailClientTypeDemo.getName(), sm);
        sm = new PrioritizeDomain();
        parameters.put(PrioritizeDomain.getName(), sm);
        sm = new PrioritizeAOL();
        parameters.put(PrioritizeAOL.getName(), sm);
        sm = new SendHTMLtoAOL();
        parameters.put(SendHTMLtoAOL.getName(), sm);
        sm = new SendDetectorstoAOL();
        parameters.put(SendDetectorstoAOL.getName(), sm);
        // Classes from the receiver package. MailboxPollInterval, from the processor package, is
        // added at the end of this block through the same variable.
        SysParam mr = new MailReceiverDomainName();
        parameters.put(MailReceiverDomainName.getName(), mr);
        mr = new MailReceiverName();
        parameters.put(MailReceiverName.getName(), mr);
        mr = new UnprocessedMessagesArchiveDir();
        parameters.put(UnprocessedMessagesArchiveDir.getName(), mr);
        mr = new MRSmtpPort();
        parameters.put(MRSmtpPort.getName(), mr);
        mr = new MRSocketTimeout();
        parameters.put(MRSocketTimeout.getName(), mr);
        mr = new HeloString();
        parameters.put(HeloString.getName(), mr);
        mr = new ArchiveBounces();
        parameters.put(ArchiveBounces.getName(), mr);
        mr = new SendCSRConfirmationEmail();
        parameters.put(SendCSRConfirmationEmail.getName(), mr);
        mr = new ValidateRecipientAddress();
        parameters.put(ValidateRecipientAddress.getName(), mr);
        mr = new UnsubscribeFilter();
        parameters.put(UnsubscribeFilter.getName(), mr);
        mr = new TempBounceFilter();
        parameters.put(TempBounceFilter.getName(), mr);
        mr = new PersistBounceFilter();
        parameters.put(PersistBounceFilter.getName(), mr);
        mr = new AutoReplyFilter();
        parameters.put(AutoReplyFilter.getName(), mr);
        mr = new NoContextFilter();
        parameters.put(NoContextFilter.getName(), mr);
        mr = new ChangeToTextFilter();
        parameters.put(ChangeToTextFilter.getName(), mr);
        mr = new ChallengeReplyFilter();
        parameters.put(ChallengeReplyFilter.getName(), mr);
        mr = new ChallengeReplyContentUrl();
        parameters.put(ChallengeReplyContentUrl.getName(), mr);
        mr = new SpamFBLReplyFilter();
        parameters.put(SpamFBLReplyFilter.getName(), mr);
        mr = new ShowHostnameInSmtpResponse();
        parameters.put(ShowHostnameInSmtpResponse.getName(), mr);
        mr = new MailboxPollInterval();
        parameters.put(MailboxPollInterval.getName(), mr);
        // Classes from the eventloader package.
        SysParam el = new IgnoreSubscriptionStatus();
        parameters.put(IgnoreSubscriptionStatus.getName(), el);
        el = new EventLoaderDomainName();
        parameters.put(EventLoaderDomainName.getName(), el);
        el = new ELSmtpPort();
        parameters.put(ELSmtpPort.getName(), el);
        el = new ELSocketTimeout();
        parameters.put(ELSocketTimeout.getName(), el);
        el = new ELHeloString();
        parameters.put(ELHeloString.getName(), el);
        el = new MaxParsingThread();
        parameters.put(MaxParsingThread.getName(), el);
        el = new MaxSavingThread();
        parameters.put(MaxSavingThread.getName(), el);
        el = new PeriodToFlushDBCacheInMinutes();
        parameters.put(PeriodToFlushDBCacheInMinutes.getName(), el);
        el = new ELEnqueueTimeout();
        parameters.put(ELEnqueueTimeout.getName(), el);
        el = new AttachmentStorageFolder();
        parameters.put(AttachmentStorageFolder.getName(), el);
        el = new ELIgnoreEmailAddressAttribute();
        parameters.put(ELIgnoreEmailAddressAttribute.getName(), el);
        el = new JMSExpiryTimeCustomPropertyName();
        parameters.put(JMSExpiryTimeCustomPropertyName.getName(), el);
        el = new JMSGlobalExpiryTime();
        parameters.put(JMSGlobalExpiryTime.getName(), el);
        el = new JMSClientAcknowledgeEnabled();
        parameters.put(JMSClientAcknowledgeEnabled.getName(), el);
        el = new JMSAcknowledgeMessageAfterResponse();
        parameters.put(JMSAcknowledgeMessageAfterResponse.getName(), el);
        // Classes from the smtp package.
        SysParam smtp = new MaxMsgCount();
        parameters.put(MaxMsgCount.getName(), smtp);
        smtp = new MaxMsgSize();
        parameters.put(MaxMsgSize.getName(), smtp);
        smtp = new MinMsgSize();
        parameters.put(MinMsgSize.getName(), smtp);
        smtp = new ReadTimeOutSeconds();
        parameters.put(ReadTimeOutSeconds.getName(), smtp);
        // Classes from the vc package. RequestResendIntervalSeconds, also from vc, follows in its
        // own variable, and then IntervalToRecheckSocketForErrors from the connection package.
        SysParam vc = new VCSmtpPort();
        parameters.put(VCSmtpPort.getName(), vc);
        vc = new VCEmailAddresses();
        parameters.put(VCEmailAddresses.getName(), vc);
        vc = new MailReceiverHost();
        parameters.put(MailReceiverHost.getName(), vc);
        vc = new MailReceiverPort();
        parameters.put(MailReceiverPort.getName(), vc);
        SysParam rs = new RequestResendIntervalSeconds();
        parameters.put(RequestResendIntervalSeconds.getName(), rs);
        SysParam cn = new IntervalToRecheckSocketForErrors();
        parameters.put(IntervalToRecheckSocketForErrors.getName(), cn);
        // Classes from the tq package. UseEnhancedCustomerJoins, also from tq, is put later in the
        // tracker block.
        SysParam tq = new AllRowsOptimization();
        parameters.put(AllRowsOptimization.getName(), tq);
        tq = new FullCountThreshold();
        parameters.put(FullCountThreshold.getName(), tq);
        tq = new IncludeSeedList();
        parameters.put(IncludeSeedList.getName(), tq);
        tq = new TimeBeforeAllowCountDelete();
        parameters.put(TimeBeforeAllowCountDelete.getName(), tq);
        // Classes from the tracker package, with UseEnhancedCustomerJoins from the tq package
        // included near the end.
        SysParam tr = new InviteFriendPageCacheReloadInterval();
        parameters.put(InviteFriendPageCacheReloadInterval.getName(), tr);
        tr = new InviteFriendDefaultText();
        parameters.put(InviteFriendDefaultText.getName(), tr);
        tr = new InviteFriendFormURL();
        parameters.put(InviteFriendFormURL.getName(), tr);
        tr = new InviteFriendSucessPage();
        parameters.put(InviteFriendSucessPage.getName(), tr);
        tr = new TrackerHostPath();
        parameters.put(TrackerHostPath.getName(), tr);
        tr = new TrackerAbsoluteName();
        parameters.put(TrackerAbsoluteName.getName(), tr);
        tr = new TrackerHostSeparater();
        parameters.put(TrackerHostSeparater.getName(), tr);
        tr = new TrackerRootDir();
        parameters.put(TrackerRootDir.getName(), tr);
        tr = new UnsubscribeMeFormURL();
        parameters.put(UnsubscribeMeFormURL.getName(), tr);
        tr = new UnsubscribeMeSubmittedFormURL();
        parameters.put(UnsubscribeMeSubmittedFormURL.getName(), tr);
        tr = new TRHttpPort();
        parameters.put(TRHttpPort.getName(), tr);
        tr = new TrackerDefaultLink();
        parameters.put(TrackerDefaultLink.getName(), tr);
        tr = new TRSocketTimeout();
        parameters.put(TRSocketTimeout.getName(), tr);
        tr = new LinkPrefix();
        parameters.put(LinkPrefix.getName(), tr);
        tr = new LogConversionLevel();
        parameters.put(LogConversionLevel.getName(), tr);
        tr = new ConversionKeyword();
        parameters.put(ConversionKeyword.getName(), tr);
        tr = new UseCookie();
        parameters.put(UseCookie.getName(), tr);
        tr = new CompactPolicyHeader();
        parameters.put(CompactPolicyHeader.getName(), tr);
        tr = new CustomerCookieLifeCycle();
        parameters.put(CustomerCookieLifeCycle.getName(), tr);
        tr = new ClickCookieLifeCycle();
        parameters.put(ClickCookieLifeCycle.getName(), tr);
        tr = new ConfirmedCookieLifeCycle();
        parameters.put(ConfirmedCookieLifeCycle.getName(), tr);
        tr = new UseEnhancedCustomerJoins();
        parameters.put(UseEnhancedCustomerJoins.getName(), tr);
        tr = new PreserveRedirectURLCase();
        parameters.put(PreserveRedirectURLCase.getName(), tr);
        tr = new ExternalTrackerServerURL();
        parameters.put(ExternalTrackerServerURL.getName(), tr);
        tr = new ExternalTrackerURLSuffix();
        parameters.put(ExternalTrackerURLSuffix.getName(), tr);
        tr = new PreFillCustAddrInUnsubForm();
        parameters.put(PreFillCustAddrInUnsubForm.getName(), tr);
        // Notification address parameters from the sys package.
        SysParam er = new AdminNotifyAddresses();
        parameters.put(AdminNotifyAddresses.getName(), er);
        er = new DbaNotifyAddresses();
        parameters.put(DbaNotifyAddresses.getName(), er);
        // Classes from the http package.
        SysParam ht = new MaxIORetries();
        parameters.put(MaxIORetries.getName(), ht);
        ht = new MaxRedirects();
        parameters.put(MaxRedirects.getName(), ht);
        ht = new HTSocketTimeout();
        parameters.put(HTSocketTimeout.getName(), ht);
        ht = new ComposerUseProxy();
        parameters.put(ComposerUseProxy.getName(), ht);
        ht = new ComposerProxyHost();
        parameters.put(ComposerProxyHost.getName(), ht);
        ht = new ComposerProxyPort();
        parameters.put(ComposerProxyPort.getName(), ht);
        ht = new GuiContentUseProxy();
        parameters.put(GuiContentUseProxy.getName(), ht);
        ht = new GuiContentProxyHost();
        parameters.put(GuiContentProxyHost.getName(), ht);
        ht = new GuiContentProxyPort();
        parameters.put(GuiContentProxyPort.getName(), ht);
        ht = new GuiLinksUseProxy();
        parameters.put(GuiLinksUseProxy.getName(), ht);
        ht = new GuiLinksProxyHost();
        parameters.put(GuiLinksProxyHost.getName(), ht);
        ht = new GuiLinksProxyPort();
        parameters.put(GuiLinksProxyPort.getName(), ht);
        ht = new UrlFilenameEncodingCharset();
        parameters.put(UrlFilenameEncodingCharset.getName(), ht);
        ht = new UrlParameterEncodingCharset();
        parameters.put(UrlParameterEncodingCharset.getName(), ht);
        // The hang-check parameters, from the sys package.
        SysParam sv = new HangCheckIntervalSeconds();
        parameters.put(HangCheckIntervalSeconds.getName(), sv);
        sv = new HangBeforeEscalatingErrorSeconds();
        parameters.put(HangBeforeEscalatingErrorSeconds.getName(), sv);
        // Further classes from the sys package. The remaining sys classes are spread over the
        // small blocks that follow.
        SysParam sys = new RunSystemMonitor();
        parameters.put(RunSystemMonitor.getName(), sys);
        sys = new CheckIntervalMinutes();
        parameters.put(CheckIntervalMinutes.getName(), sys);
        sys = new EmailAddressesSuccess();
        parameters.put(EmailAddressesSuccess.getName(), sys);
        sys = new EmailAddressesDegraded();
        parameters.put(EmailAddressesDegraded.getName(), sys);
        sys = new EmailAddressesFailure();
        parameters.put(EmailAddressesFailure.getName(), sys);
        sys = new MaxTimePendingMinutes();
        parameters.put(MaxTimePendingMinutes.getName(), sys);
        sys = new DebugSettings();
        parameters.put(DebugSettings.getName(), sys);
        sys = new SuccesiveTryFailure();
        parameters.put(SuccesiveTryFailure.getName(), sys);
        sys = new EnableDebugAssertion();
        parameters.put(EnableDebugAssertion.getName(), sys);
        // InstallHome and RemoteStatus from the sys package, followed by single-entry blocks for
        // OnlineHelpLocation, the two historical-view parameters and
        // MinTimeToCalculateProfilerPerformance.
        SysParam dep = new InstallHome();
        parameters.put(InstallHome.getName(), dep);
        dep = new RemoteStatus();
        parameters.put(RemoteStatus.getName(), dep);
        SysParam hlp = new OnlineHelpLocation();
        parameters.put(OnlineHelpLocation.getName(), hlp);
        SysParam hs = new TimeSliceForHistoricalView();
        parameters.put(TimeSliceForHistoricalView.getName(), hs);
        hs = new InterestingDeliveryRatio();
        parameters.put(InterestingDeliveryRatio.getName(), hs);
        SysParam mt = new MinTimeToCalculateProfilerPerformance();
        parameters.put(MinTimeToCalculateProfilerPerformance.getName(), mt);
        // UseValuesFromInstanceLog comes from the dbm package even though it is put after the sys
        // classes. Its position in the list has no effect on lookup.
        SysParam rep = new UseValuesFromInstanceLog();
        parameters.put(UseValuesFromInstanceLog.getName(), rep);
        // Signing parameters from the composer package.
        SysParam signEmails = new SigningKey();
        parameters.put(SigningKey.getName(), signEmails);
        signEmails = new EmailSigningAlgorithm();
        parameters.put(EmailSigningAlgorithm.getName(), signEmails);
        signEmails = new ReceiverDomainSelector();
        parameters.put(ReceiverDomainSelector.getName(), signEmails);
        signEmails = new EnableSigning();
        parameters.put(EnableSigning.getName(), signEmails);
        signEmails = new DefaultConvSigning();
        parameters.put(DefaultConvSigning.getName(), signEmails);
        // File transfer parameters from the sys package.
        SysParam xfr = new FileTransferProtocol();
        parameters.put(FileTransferProtocol.getName(), xfr);
        xfr = new SftpSendOnlyAsBinary();
        parameters.put(SftpSendOnlyAsBinary.getName(), xfr);
        xfr = new FileTransferPort();
        parameters.put(FileTransferPort.getName(), xfr);
        xfr = new SftpDisableHostValidation();
        parameters.put(SftpDisableHostValidation.getName(), xfr);
        // Parameters from the composer package whose names mention SMPP or SMS.
        SysParam ss = new SmppMaxNumberOfRetries();
        parameters.put(SmppMaxNumberOfRetries.getName(), ss);
        ss = new SmppResponseTimeOutSeconds();
        parameters.put(SmppResponseTimeOutSeconds.getName(), ss);
        ss = new SmppMaxUnackedRequestQueue();
        parameters.put(SmppMaxUnackedRequestQueue.getName(), ss);
        ss = new MaxSMSUnicodeLength();
        parameters.put(MaxSMSUnicodeLength.getName(), ss);
        ss = new SmppEnableSendSync();
        parameters.put(SmppEnableSendSync.getName(), ss);
        // Classes from the receiver package whose names mention SMPP.
        SysParam sr = new NoContextSmppFilter();
        parameters.put(NoContextSmppFilter.getName(), sr);
        sr = new UnprocessedSmppArchiveDir();
        parameters.put(UnprocessedSmppArchiveDir.getName(), sr);
        // This parameter comes from a package outside the sysparam tree, the survey config
        // package, but it is registered the same way.
        SysParam cw = new SurveyFormActionSysParam();
        parameters.put(SurveyFormActionSysParam.getName(), cw);
        // The ETL parameters are added last, through their own method and into the same table,
        // just before the finished table is returned.
        initializeETLParameters(parameters);
        return parameters;
    }

    /**
	 * registers the ETL parameters in the given map
	 * @param StringHashtable
	 * @return void
	 */
    private static void initializeETLParameters(StringHashtable paramMap) {
        // Uses the same key pattern as the main list, with the instance created inline. It goes
        // into the map passed in, which on this path is the registry being built.
        paramMap.put(CheckForDuplicateRows.getName(), new CheckForDuplicateRows());
    }

    /**
     * Reads the default fields first, then recreates the transient listener list as an empty list.
     * Default reading would leave that list null, and registerCallBack and processCachedSysParams
     * dereference it. As a result, listeners are never carried across serialization.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        cachedComponents = new VArray();
        // The shared static post-install list is also replaced with a new empty list.
        // Deserializing any single instance therefore drops every entry collected so far, for all
        // parameters in the process.
        postInstall = new VArray();
    }

    /**
     * Refreshes the given instance from its database row and stores it in the registry under its
     * getParamName(), building the registry first if needed. getAllParameters keys by each class's
     * static getName(), so this put lands on an existing entry only when the subclass passed that
     * same string to the constructor. processCachedSysParams is not called here, so listeners on
     * the previous instance are neither told nor passed to the new one.
     */
    public static void updateCache(SysParam sp) {
        if (parameters == null) getAllParameters(); {
            // The sync runs before the put, so the stored instance already holds the database
            // value. If the row is missing, the instance is still put after the logged message,
            // provided the kcassert call returns.
            sp.syncWithDatabase();
            parameters.put(sp.getParamName(), sp);
        }
    }
}
