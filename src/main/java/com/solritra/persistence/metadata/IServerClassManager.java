package com.solritra.persistence.metadata;

public interface IServerClassManager 
{
}
