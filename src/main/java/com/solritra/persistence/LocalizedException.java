package com.solritra.persistence;

public class LocalizedException extends Exception
{
}
