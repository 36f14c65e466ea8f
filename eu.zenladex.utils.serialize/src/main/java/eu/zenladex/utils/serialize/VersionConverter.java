package eu.zenladex.utils.serialize;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import eu.zenladex.utils.ErrorReport;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * This class provide converter services to change between old format to last format and so on...
 * 
 * It is used to convert a command from one version to another.
 */
public abstract class VersionConverter {

	/**
	 * Scans the extension registry on every call, with no caching. It returns the first matching
	 * contribution that can be created, or null if none matches.
	 */
	public static VersionConverter getConverter(final String serializableGroup) {
		for (IConfigurationElement contrib : Platform.getExtensionRegistry().getConfigurationElementsFor(
				SerializationConfiguration.EXTENSION_POINT)) {
			if ("versionConverter".equals(contrib.getName())) {
				if (serializableGroup.equals(contrib.getAttribute("serializableGroup"))) {
					try {
						// A failure to instantiate is reported and the scan carries on, so a later
						// contribution for the same group can still be used.
						return (VersionConverter) contrib.createExecutableExtension("converter");
					} catch (Exception e) {
						ErrorReport.report(contrib.getNamespaceIdentifier(), e);
					}
				}
			}
		}
		return null;
	}

	protected abstract ImmutableSet<ConverterGroup> getConverters();

	/**
	 * Contains 2 integers, the first is the original version and the second the destination one.
	 */
	public static class Versions {
		/**
		 * Source version
		 */
		public final int source;
		/**
		 * Destination version
		 */
		public final int dest;

		/**
		 * Constructor
		 * 
		 * @param orig
		 *            : the new origin version
		 * @param dest
		 *            : the new destination version
		 */
		public Versions(final int orig, final int dest) {
			this.source = orig;
			this.dest = dest;
		}

		/**
		 * For example, source 2 and dest 3 give 2*997+3 = 1997. This stays consistent with equals
		 * because both fields are used.
		 */
		@Override
		public int hashCode() {
			// emulate tuple hashcode limited to 32 bits
			return source * 997 + dest;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (!(obj instanceof Versions)) {
				return false;
			}
			final Versions other = (Versions) obj;
			if (dest != other.dest || source != other.source) {
				return false;
			}
			return true;
		}

		/** Accepts the versions starting from the given original version */
		private static Predicate<Versions> filterOrigVersion(final int orig) {
			return new Predicate<Versions>() {
				@Override
				public boolean apply(final Versions v) {
					return v.source == orig;
				}
			};
		}
	}

	/**
	 * Holds a group of converter from one original version to a destination version.
	 * 
	 * Usually, such conversions represent all little modification which has been introduced in one common evolution
	 * 
	 */
	public interface ConverterGroup extends Converter {
		/**
		 * @return the version difference which is processed by this group.
		 */
		public Versions getVersion();
	}

	static public class DelegatingConverterGroup implements ConverterGroup {

		private final Versions vers;
		private final Converter impl;

		public DelegatingConverterGroup(final Versions vers, final Converter impl) {
			this.vers = vers;
			this.impl = impl;
		}

		@Override
		public Versions getVersion() {
			return vers;
		}

		@Override
		public ICommand convert(final ICommand orig) {
			return impl.convert(orig);
		}

		@Override
		public ICommand convert(final ICommand parent, final ICommand orig) {
			return impl.convert(parent, orig);
		}
	}

	public interface Converter {
		/**
		 * @return the new command, without any given parent.
		 */
		public ICommand convert(final ICommand orig);

		/**
		 * Create a converted clone of orig, with parent as parent node.
		 * 
		 * @param parent
		 *            parent node to attach, may be null if then any parent should be chosen
		 * @param orig
		 *            original node to convert
		 * @return the new node created
		 */
		public ICommand convert(final ICommand parent, final ICommand orig);
	}

	/**
	 * Converter copying the command without changing it
	 */
	static public class IdentityConverter implements Converter {

		@Override
		public ICommand convert(final ICommand orig) {
			return convert(null, orig);
		}

		/**
		 *
		 * If parent is null, this imply that it is initially unknown.
		 * 
		 *
		 * @param parent
		 *            null mean the result should be a root node, else the given node has to hold the new node as child.
		 * @param orig
		 * @return orig itself if it already has the given parent, else a copy of it attached to parent.
		 */
		@Override
		public ICommand convert(final ICommand parent, final ICommand orig) {

			// If orig already sits under the wanted parent, it is returned as is, with no copy
			// made.
			if (parent == orig.getParent()) {
				return orig;
			}

			// Properties are shared with orig, not copied, so changing a property on the result
			// also changes it on orig.
			final ICommand ret = ICmdCreator.singleton.newCommand(parent, orig.getName(), orig.getValue());

			for (final IProperty<?> p : orig.getProperties()) {
				ret.addProperty(p);
			}

			for (final ICommand sub : orig.getAllSubCmd()) {
				// Each child is attached to ret through the parent passed at creation, so the
				// return value is not needed.
				convert(ret, sub);
			}

			return ret;
		}
	}

	/**
	 * A converter turning request to convert element into a whole new group of elements
	 * 
	 *
	 */
	static public class RenamingConverter implements Converter {

		final String newCommandName;
		final String newCommandValue;

		/**
		 * When true, properties with no entry in the rename map are carried over unchanged. When
		 * false, they are dropped.
		 */
		public boolean keepNonMatchingProperties = true;

		public RenamingConverter(String newCommandName, String newCommandValue) {
			super();
			this.newCommandName = newCommandName;
			this.newCommandValue = newCommandValue;
		}

		@Override
		public ICommand convert(ICommand orig) {
			return convert(null, orig);
		}

		protected ImmutableBiMap<String, String> getPropertiesConverter() {
			return ImmutableBiMap.of();
		}

		/** Hook to generate new properties after existing ones have been converted */
		protected Iterable<IProperty<?>> generateProperties(final ICommand orig) {
			return ImmutableList.of();
		}

		protected ImmutableMap<String, Converter> getSubcommandConverter() {
			return ImmutableMap.of();
		}

		@Override
		public ICommand convert(ICommand parent, ICommand orig) {
			ICommand ret;
			if(parent==null){
				// With no parent, the result is created as a root command.
				ret = ICmdCreator.singleton.newCommand(newCommandName, newCommandValue);
			}else{
				ret = ICmdCreator.singleton.newCommand(parent, newCommandName, newCommandValue);
				
			}
			for (IProperty<?> p : orig.getProperties()) {
				String newName = getPropertiesConverter().get(p.getName());
				IProperty<?> newProperty = null;
				if (newName == null) {
					if (keepNonMatchingProperties) {
						newProperty = p;
					}
				} else {
					// A renamed property with a null value is reported and dropped rather than
					// created.
					if (p.getValue() != null) {
						newProperty = ICmdCreator.singleton.newProperty(newName, p.getValue());
					} else {
						ErrorReport.report("NULL value for property" + p.getName() + " => " + newName);
					}
				}
				if (newProperty != null) {
					ret.addProperty(newProperty);
				}
			}
			Iterable<IProperty<?>> newProps = generateProperties(orig);
			for (IProperty<?> p : newProps) {
				ret.addProperty(p);
			}

			for (ICommand sub : orig.getAllSubCmd()) {
				// The lookup key is name("value"), or name() when the value is null; for example
				// cmd("x"). Subcommands whose key is not in the map are dropped.
				String subName = sub.getName() + "(" + (sub.getValue() != null ? ("\"" + sub.getValue() + "\"") : "")
						+ ")";
				Converter subConverter = getSubcommandConverter().get(subName);
				if (subConverter != null) {
					subConverter.convert(ret, sub);
				}
			}
			return ret;
		}

	}


	/**
	 * Key extractor for uniqueIndex, so that converters are indexed by their source and
	 * destination versions.
	 */
	private static final Function<ConverterGroup, Versions> convToVersion = new Function<VersionConverter.ConverterGroup, VersionConverter.Versions>() {

		@Override
		public Versions apply(final ConverterGroup c) {
			return c.getVersion();
		}
	};

	/**
	 * Convert the command from the source version to the destination version, chaining the available converters
	 * if needed. The command is returned unchanged if no converter is found.
	 */
	public ICommand convert(final int srcVersion, final int destVersion, final ICommand srcCommand) {
		// Maps.uniqueIndex throws if two converters declare the same source and destination
		// versions.
		final Map<Versions, ConverterGroup> converters = Maps.uniqueIndex(getConverters(), convToVersion);
		final ConverterGroup conv = getConverter(srcVersion, destVersion, converters, Sets.<Integer> newHashSet());
		if (conv != null) {
			return conv.convert(srcCommand);
		}
		ErrorReport.report("Cannot find a converter from " + srcVersion + " to " + destVersion);
		// If no path is found, the error is reported and the original command is returned without
		// any conversion.
		return srcCommand;
	}

	private static class CombinedConverter implements ConverterGroup {
		final ImmutableList<ConverterGroup> steps;

		public CombinedConverter(final ConverterGroup a, final ConverterGroup b) {
			// The steps must chain: a has to end at the version where b starts.
			Preconditions.checkArgument(a.getVersion().dest == b.getVersion().source);
			final Iterable<ConverterGroup> aSteps;
			final Iterable<ConverterGroup> bSteps;
			if (a instanceof CombinedConverter) {
				aSteps = ((CombinedConverter) a).steps;
			} else {
				aSteps = ImmutableList.of(a);
			}
			if (b instanceof CombinedConverter) {
				bSteps = ((CombinedConverter) b).steps;
			} else {
				bSteps = ImmutableList.of(b);
			}
			// Nested combined converters are flattened, so steps holds only the single-hop groups,
			// in order.
			steps = ImmutableList.copyOf(Iterables.concat(aSteps, bSteps));
		}

		/**
		 * @see eu.zenladex.utils.serialize.VersionConverter.Converter#convert(eu.zenladex.utils.serialize.ICommand)
		 */
		@Override
		public ICommand convert(ICommand cmd) {
			for (Converter step : steps) {
				cmd = step.convert(cmd);
			}
			return cmd;
		}

		/**
		 * @see eu.zenladex.utils.serialize.VersionConverter.Converter#convert(eu.zenladex.utils.serialize.ICommand,
		 *      eu.zenladex.utils.serialize.ICommand)
		 */
		@Override
		public ICommand convert(ICommand parent, ICommand cmd) {
			for (Iterator<ConverterGroup> iterator = steps.iterator(); iterator.hasNext();) {
				final Converter step = iterator.next();
				// Intermediate steps produce root commands. Only the last step is given the
				// parent, so the result is attached just once.
				if (iterator.hasNext()) {
					cmd = step.convert(cmd);
				} else {
					cmd = step.convert(parent, cmd);
				}
			}
			return cmd;
		}

		/**
		 * @see eu.zenladex.utils.serialize.VersionConverter.ConverterGroup#getVersion()
		 */
		@Override
		public Versions getVersion() {
			// This assumes steps is not empty, which always holds because the constructor adds at
			// least one step from a and one from b.
			final ConverterGroup first = steps.get(0);
			final ConverterGroup last = steps.get(steps.size() - 1);
			return new Versions(first.getVersion().source, last.getVersion().dest);
		}

	}

	/**
	 * Find one converter for the given versions.
	 * 
	 * This operation is recursive: when no exact converter is found, it will look for multiple merged converter.
	 */
	private static ConverterGroup getConverter(final int srcVersion, final int destVersion,
			final Map<Versions, ConverterGroup> converters, final Set<Integer> visited) {
		// A direct converter is preferred over any chain.
		final ConverterGroup direct = converters.get(new Versions(srcVersion, destVersion));
		if (direct != null) {
			return direct;
		}
		// Depth-first search that returns the first chain found, not the shortest one. Each
		// version is searched from once, so a cycle among versions ends the search.
		if (!visited.add(srcVersion)) {
			return null;
		}
		Collection<ConverterGroup> allVersions = Maps.filterKeys(converters, Versions.filterOrigVersion(srcVersion))
				.values();
		for (final ConverterGroup conv : allVersions) {
			final ConverterGroup conv2 = getConverter(conv.getVersion().dest, destVersion, converters, visited);
			if (conv2 != null) {
				// aggregate converters into a combined one
				return new CombinedConverter(conv, conv2);
			}
		}
		return null;
	}
}
