package com.solritra.persistence.i18n;

/**
 * Codes of the persistence library's messages. The texts are in
 * com/solritra/persistence/i18n/MiscStringResources.properties; each takes at most one argument.
 */
public interface IMiscStringResourceCodes
{
	/** A text that is not a number; argument: the text. */
	String UIX_NumberUtility_UnableToParseNumber = "UIX_NumberUtility_UnableToParseNumber";

	/** A text that is not a date; argument: the text. */
	String UIX_DateTimeUtility_UnableToParseDate = "UIX_DateTimeUtility_UnableToParseDate";

	/** A transaction body failed and was rolled back; argument: the transaction's name. */
	String PER_TransactionFailed = "PER_TransactionFailed";

	/** A transaction was aborted on an error; argument: the error's message. */
	String PER_TransactionAborted = "PER_TransactionAborted";

	/** A transaction was begun on a thread that already has one; argument: the thread's name. */
	String PER_TransactionActive = "PER_TransactionActive";

	/** Work needing a transaction ran outside one; argument: the thread's name. */
	String PER_NoTransaction = "PER_NoTransaction";

	/** No connection provider is set in DatabaseAccess. */
	String PER_NoConnectionProvider = "PER_NoConnectionProvider";

	/** The connection provider gave no connection; argument: its message. */
	String PER_ConnectionFailed = "PER_ConnectionFailed";

	/** The commit of a transaction failed; argument: the error's message. */
	String PER_CommitFailed = "PER_CommitFailed";
}
