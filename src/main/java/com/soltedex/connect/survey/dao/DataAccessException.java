package com.soltedex.connect.survey.dao;

import com.solritra.persistence.LocalizedException;

/**
 * Unchecked failure of a survey DAO: the persistence library's exception, rethrown so that the
 * pages need not declare it.
 */
public class DataAccessException extends RuntimeException
{
	public DataAccessException(LocalizedException cause)
	{
		// Takes the cause's message, so the wrapper shows the persistence library's text.
		super(cause.getMessage(), cause);
	}
}
