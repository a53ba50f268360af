package com.solritra.persistence.transaction;

public class TransRunner 
{
}
