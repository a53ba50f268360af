package com.solritra.persistence.metadata.api;

public interface IClassDesc 
{
}
