package com.solritra.persistence.logger;

public interface LoggerWriter 
{
}
