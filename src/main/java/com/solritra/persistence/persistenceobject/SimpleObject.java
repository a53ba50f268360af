package com.solritra.persistence.persistenceobject;

public class SimpleObject 
{
}
