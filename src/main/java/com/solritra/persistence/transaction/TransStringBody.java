package com.solritra.persistence.transaction;

public abstract class TransStringBody 
{
}
