package com.solritra.persistence.logger;

public class Logger 
{
}
