package com.soltedex.connectweb.api;

/**
 * The kinds of survey, by what they are about. The constant's name is stored as a survey's topic
 * type.
 */
public enum SurveyType
{
	/** A survey about nothing in particular. */
	Generic("Generic"),
	/** A survey about a customer, whose rules may create or change customers. */
	Customer("Customer");

	/**
	 * Only the constant's name is stored as a topic type, so renaming one orphans saved surveys;
	 * the topic text may change.
	 */
	private final String topic;

	private SurveyType(String topic)
	{
		this.topic = topic;
	}

	/**
	 * @return the topic shown to a user
	 */
	public String getTopic()
	{
		return topic;
	}
}
