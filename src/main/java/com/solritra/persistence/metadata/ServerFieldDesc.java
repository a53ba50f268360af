package com.solritra.persistence.metadata;

public class ServerFieldDesc 
{
}
