/*
 * Declares this package's serialization configuration, adding nothing to its parent.
 */
package eu.zenladex.utils.tabstats;

import eu.zenladex.utils.serialize.SerializationConfiguration;

public class TabStatsSerializationConfiguration extends SerializationConfiguration {
}
