package com.solritra.persistence.i18n;

public interface IMiscStringResourceCodes 
{
}
