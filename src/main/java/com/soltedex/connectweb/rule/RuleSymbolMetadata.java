package com.soltedex.connectweb.rule;

import java.util.Collection;

/**
 * What rules can read of a business object class.
 */
public class RuleSymbolMetadata
{
	private final Collection<RuleSymbolPropertyMetadata> propertiesMetadata;

	/**
	 * @param propertiesMetadata the class's readable properties
	 */
	public RuleSymbolMetadata(Collection<RuleSymbolPropertyMetadata> propertiesMetadata)
	{
		// The collection is kept as given; the manager caches this object, so changing the
		// collection changes later lookups.
		this.propertiesMetadata = propertiesMetadata;
	}

	/**
	 * @return the class's readable properties, by name
	 */
	public Collection<RuleSymbolPropertyMetadata> getPropertiesMetadata()
	{
		return propertiesMetadata;
	}
}
