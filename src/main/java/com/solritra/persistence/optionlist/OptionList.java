package com.solritra.persistence.optionlist;

public class OptionList 
{
}
