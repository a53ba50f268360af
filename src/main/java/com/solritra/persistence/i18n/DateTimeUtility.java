package com.solritra.persistence.i18n;

public class DateTimeUtility 
{
}
