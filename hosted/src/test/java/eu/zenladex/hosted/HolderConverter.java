package eu.zenladex.hosted;

import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.serialize.VersionConverter;

/** Upgrades a {@link Holder} of version 1, whose title was stored as "name". */
public class HolderConverter extends VersionConverter {
	@Override
	protected ImmutableSet<ConverterGroup> getConverters() {
		// Applies to "serialized" commands valued "hosted.Holder" from version 1 to 2, renaming
		// property "name" to "title".
		return ImmutableSet.of(new DelegatingConverterGroup(new Versions(1, 2), new RenamingConverter("serialized", "hosted.Holder") {
			@Override
			protected ImmutableBiMap<String, String> getPropertiesConverter() {
				return ImmutableBiMap.of("name", "title");
			}
		}));
	}
}
