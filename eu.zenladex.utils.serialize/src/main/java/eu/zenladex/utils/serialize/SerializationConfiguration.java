package eu.zenladex.utils.serialize;

/**
 * An abstract class which has be overriden to configure a mean to
 * load/store {@link IProperty}
 *
 */
public abstract class SerializationConfiguration {

	/**
	 * The extension point to add a provider services
	 */
	public static final String EXTENSION_POINT = "eu.zenladex.serialization";

	/**
	 * Configure the rcp platform to register serialization. <br>
	 * All {@link ISerializableGroup} factories have to be registered during this phase. <br>
	 * <br>
	 * This is done once.
	 *
	 */

	public void init() {
		// do nothing
	}

}
