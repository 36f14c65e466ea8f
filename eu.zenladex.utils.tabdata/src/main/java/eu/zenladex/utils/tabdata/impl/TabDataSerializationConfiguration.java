/*
 * Subclasses SerializationConfiguration without changing anything; its constructor only calls the
 * base one.
 */
package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.utils.serialize.SerializationConfiguration;

public class TabDataSerializationConfiguration extends SerializationConfiguration {

	public TabDataSerializationConfiguration() {
		super();
	}

}
