/*
 * A mutable tree node with an optional name and value, an ordered list of child nodes, and typed
 * properties grouped under lower-cased property names. Children link back to their parent: the
 * public constructor appends the new node to its parent's child list, while read() sets the parent
 * field itself on the children it adds. Property lookups ignore case because keys are lower-cased
 * both when stored and when looked up, but child lookups compare names exactly. asString() renders
 * the tree as indented text, and write()/read() pass the name, value, properties and children
 * through a packer and an unpacker.
 */
package eu.zenladex.utils.serialize.components;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.ICommand;
import eu.zenladex.utils.serialize.IProperty;
import eu.zenladex.utils.serialize.SerializeException;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public class Command implements ICommand {
	static final String serializedClassName = "eu.zenladex.serialize.Command";

	static final boolean ATTRIBUTES_CASE_SENSITIVE = false;
	// PARENT------------------------
	private ICommand parent;
	// ATTRIBUTES-------------------
	private String name;
	private String value;
	// SUBCOMMANDS------------------
	private final List<ICommand> commands = Lists.newLinkedList();
	// PROPERTIES--------------------
	private final Map<String, List<IProperty<?>>> propsMap = new LinkedHashMap<>();

	/**
	 * Command contructor
	 */
	private Command() {
	}

	/**
	 * The new node is appended to the parent's child list before its own fields are set, so a
	 * non-null parent must be a Command or the cast throws ClassCastException; a null parent makes
	 * a root. An invalid name only produces a warning, and only when error reporting is enabled;
	 * the node is still created with that name.
	 */
	public Command(final ICommand parent, final String name, final String val) {
		this.parent = parent;
		if (parent != null) {
			Command parentCmd = (Command) parent;
			parentCmd.commands.add(this);
		}
		this.name = name;
		value = val;
		if (ErrorReport.isEnabled() && name != null && !isValidName(name)) {
			ErrorReport.reportWithStack("WARNING: Invalid command name \""
					+ name + "\"");
		}
	}

	@Override
	public ICommand getParent() {
		return parent;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public int getNCmds() {
		return commands.size();
	}

	@Override
	public ICommand getSubCmdByName(String name) {
		return getSubCmdByName(name, 0);
	}

	@Override
	public ICommand getSubCmdByName(String name, int pos) {
		// A negative position is reported and answered with null before reaching Iterables.get,
		// which would throw for it.
		if (pos < 0) {
			ErrorReport.reportWithStack("Negative position");
			return null;
		}
		// Picks the pos-th child, counting from 0, whose name matches exactly; with two children
		// named "a", pos 1 gives the second and pos 2 gives null through Iterables.get's default
		// instead of an exception.
		return Iterables.get(getAllSubCmdByName(name), pos, null);
	}

	@Override
	public Iterable<ICommand> getAllSubCmdByName(final String name) {
		// The view is lazy: each iterator() call starts a fresh walk over the children and keeps
		// one matching node looked ahead, so hasNext() only tests whether that node is null.
		return new Iterable<ICommand>() {
			@Override
			public Iterator<ICommand> iterator() {
				return new Iterator<ICommand>() {
					Iterator<ICommand> it;
					ICommand next;
					{
						it = commands.iterator();
						next = getNext();
					}

					// Skips children until one has a name equal to the searched one, or returns
					// null once the children run out; equals is called on the searched name, so
					// the match is case-sensitive.
					private ICommand getNext() {
						ICommand next;
						do {
							if (!it.hasNext())
								return null;
							next = it.next();
						} while (!name.equals(next.getName()));
						return next;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}

					@Override
					public ICommand next() {
						// Hands out the looked-ahead match and fetches the following one; once the
						// matches are used up it keeps returning null.
						ICommand next = this.next;
						this.next = getNext();
						return next;
					}

					@Override
					public boolean hasNext() {
						if (next != null)
							return true;
						else
							return false;
					}
				};
			}
		};
	}

	@Override
	public Iterable<ICommand> getAllSubCmd() {
		// Callers get a read-only view of the live child list, so children added later show up in
		// it, but it cannot be changed through it.
		return Collections.unmodifiableList(commands);
	}

	@Override
	public ICommand getSubCmdByPos(int pos) {
		// Positions that are negative or at least the child count give null instead of an
		// exception.
		if (pos < 0 || pos >= commands.size())
			return null;
		else
			return commands.get(pos);
	}

	@Override
	public Iterable<IProperty<?>> getProperties() {
		// Flattens the per-name lists in map order: names come in the order they were first added
		// and each name's properties in insertion order, so adding a, b, a yields a, a, b.
		return new Iterable<IProperty<?>>() {
			private final Iterable<List<IProperty<?>>> values = propsMap
					.values();

			@Override
			public Iterator<IProperty<?>> iterator() {
				return new Iterator<IProperty<?>>() {
					private final Iterator<List<IProperty<?>>> itExt = values
							.iterator();
					private Iterator<IProperty<?>> it = null;
					{
						// Moves the inner iterator onto the first list that has elements; with an
						// empty map it stays null and hasNext() reports false.
						while (itExt.hasNext() && (it == null || !it.hasNext()))
							it = itExt.next().iterator();
					}

					@Override
					public boolean hasNext() {
						if (it != null && it.hasNext())
							return true;
						else
							return false;
					}

					@Override
					public IProperty<?> next() {
						if (hasNext()) {
							IProperty<?> next = it.next();
							// When the current list is used up, moves on to the next list with
							// elements, so hasNext() stays accurate without a separate look-ahead
							// field.
							if (!it.hasNext()) {
								while (itExt.hasNext()
										&& (it == null || !it.hasNext()))
									it = itExt.next().iterator();
							}
							return next;
						} else
							throw new NoSuchElementException();
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}
		};
	}

	@Override
	public <T> IProperty<T> getPropertyByName(String name) {
		return getPropertyByName(name, 0);
	}

	@Override
	public <T> T getPropertyValueByName(String name) {
		return getPropertyValueByName(name, null);
	}

	@Override
	public <T> T getPropertyValueByName(String name, T defaultValue) {
		// A property that exists with a null value gives null; the default applies only when no
		// property of that name exists.
		IProperty<T> p = getPropertyByName(name);
		if (p != null) {
			return p.getValue();
		} else {
			return defaultValue;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> IProperty<T> getPropertyByName(String name, int pos) {
		if (pos < 0) {
			ErrorReport.reportWithStack("Negative position");
			return null;
		}
		// The cast to IProperty<T> is unchecked, so a wrong T surfaces only when the caller uses
		// the value.
		return (IProperty<T>) Iterables.get(getAllPropertiesByName(name), pos,
				null);
	}

	@Override
	public <T> T getPropertyValueByName(String name, int relpos) {
		return getPropertyValueByName(name, relpos, null);
	}

	@Override
	public <T> T getPropertyValueByName(String name, int relpos, T defaultValue) {
		IProperty<T> p = getPropertyByName(name, relpos);
		if (p != null) {
			return p.getValue();
		} else {
			return defaultValue;
		}
	}

	@Override
	public Iterable<IProperty<?>> getAllPropertiesByName(final String name) {
		List<IProperty<?>> props;
		// Lower-cases the key to match what addProperty stores, so "Size" and "size" find the same
		// list; with no entry an empty immutable list is returned.
		props = propsMap.get(name.toLowerCase());
		if (props == null)
			return ImmutableList.of();
		else
			return props;
	}

	@Override
	public void addProperty(final IProperty<?> prop) {
		List<IProperty<?>> propList;
		// Properties whose names differ only in case pile up in one list instead of replacing each
		// other, and that list is what the positional getters index into.
		String propName = prop.getName().toLowerCase();
		propList = this.propsMap.get(propName);
		if (propList == null) {
			propList = Lists.newLinkedList();
			this.propsMap.put(propName, propList);
		}
		propList.add(prop);
	}

	/**
	 * Appends this node and its subtree at the given indent. A named node opens with a line like
	 * .x("v") { and closes with }, while an unnamed node writes neither and passes its own indent
	 * to its children, adding no nesting.
	 */
	private StringBuilder asString(StringBuilder out, final String level) {
		if (name != null) {
			out.append("\n").append(level).append(".").append(name).append("(");
			if (value != null)
				out.append("\"").append(value).append("\"");
			out.append(") {\n");
		}
		for (List<IProperty<?>> propLists : propsMap.values()) {
			for (IProperty<?> prop : propLists) {
				// Each property goes on its own line, two spaces deeper than the node header.
				out.append(level).append("  ").append(prop.asString())
				.append("\n");
			}
		}
		// Children of a named node go two spaces deeper, for example level "  " becomes "    ".
		String sublevel = getName() == null ? level : SPACES_PER_LEVEL + level;
		for (ICommand cmd : commands) {
			// Other ICommand implementations render themselves through their public asString.
			if (cmd instanceof Command)
				((Command) cmd).asString(out, sublevel);
			else
				out.append(cmd.asString());
		}
		if (name != null)
			out.append(level).append("}\n");
		return out;
	}

	private static final String SPACES_PER_LEVEL = "  ";

	@Override
	public String asString() {
		String level = "";
		ICommand prnt = getParent();
		// The start depth counts only named ancestors, skipping unnamed ones. For example, under
		// named grandparent and parent nodes the indent is four spaces.
		while (prnt != null) {
			if (prnt.getName() != null)
				level += SPACES_PER_LEVEL;
			prnt = prnt.getParent();
		}
		return asString(new StringBuilder(), level).toString();
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		// Fields are written in the order name, value, properties, children; a null name or value
		// is left out rather than written.
		if (name != null)
			writer.add("name", name);
		if (value != null)
			writer.add("value", value);
		{
			for (IProperty<?> p : getProperties()) {
				writer.add("property", p);
			}
		}
		for (ICommand cmd : commands) {
			writer.add("command", cmd);
		}
	}

	@Override
	public void read(ICmdUnpacker reader) throws SerializeException {
		name = reader.getPrimitive("name");
		value = reader.getPrimitive("value");
		// Properties go through addProperty so they are regrouped under lower-cased names;
		// children are added to the list directly, which bypasses the linking constructor, so
		// their parent is set here by hand.
		for (IProperty<?> p : reader.getObjects("property", IProperty.class)) {
			addProperty(p);
		}
		for (Command cmd : reader.getObjects("command", Command.class)) {
			cmd.parent = this;
			commands.add(cmd);
		}
	}

	/*
	 * A valid name is a non-empty Java identifier
	 */
	public static boolean isValidName(String name) {
		if (name == null || name.isEmpty())
			return false;
		// For example "_a1" and "$x" pass, while "1a" fails at the first character and "a-b" fails
		// at the hyphen.
		if (!Character.isJavaIdentifierStart(name.charAt(0)))
			return false;
		for (int i = 1; i < name.length(); i++) {
			if (!Character.isJavaIdentifierPart(name.charAt(i)))
				return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return asString();
	}
}
