package com.solritra.persistence.transaction;

public interface DBConnectionOperation 
{
}
