package eu.zenladex.utils.serialize;

import eu.zenladex.utils.serialize.components.CommandCreator;

import java.io.File;

/**
 * Comfort class to aid creation of {@link ICommand},
 * 
 * This class contain a lot of "new<Type>Property" function to make more easy the creation of {@link ICommand}
 * command export.
 * 
 * This file provide only one real implementation of this interface, access to it is provided via the
 * singleton.
 */

public interface ICmdCreator {
	/**
	 * Shared instance created once when the interface is first initialised; every caller uses this
	 * same CommandCreator, so it must not hold per-call state.
	 */
	public final ICmdCreator singleton = new CommandCreator();

	/*
	 * ************** Create new command *****************
	 */
	/**
	 * Create a subCommand of this command with defined name and value
	 * 
	 * @param name
	 *            Sub command name to create
	 * @param value
	 *            Value of sub command to create
	 * @return the newly creted command
	 */
	public ICommand newCommand(String name, String value);

	/**
	 * Create a sub command of this command with defined parent, name and value
	 * 
	 * @param parent
	 *            The parent of this new command
	 * @param name
	 *            Sub command name to create
	 * @param value
	 *            Value of sub command to create
	 * @return the newly creted command
	 */
	public ICommand newCommand(ICommand parent, String name, String value);

	/**
	 * Clone the current command
	 * 
	 * @param cmd
	 *            Command to clone
	 * @return the newly crated command
	 */
	public ICommand clone(ICommand cmd);

	/**
	 * Clone the current command with a new defined parent
	 * 
	 * @param cmd
	 *            Command to clone
	 * @param parent
	 *            The parent of the command cloned
	 * @return The newly crated command
	 */
	public ICommand clone(ICommand cmd, ICommand parent);

	/*
	 * ************** Functions to add some kind of properties *****************
	 */
	/**
	 * Create a new property with the given name and value.
	 * 
	 * The newly created property will have no parent.
	 * 
	 * @param name
	 *            Name of the property to add
	 * @param value
	 *            Value of the property to add
	 * @return The new added property
	 */
	public <T> IProperty<T> newProperty(String name, T value);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<Boolean> newBoolProperty(String name, boolean value);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<boolean[]> newBoolProperty(String name, boolean[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<boolean[]> newBoolProperty(String name, Boolean[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<boolean[]> newBoolProperty(String name, Iterable<Boolean> values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<Integer> newIntegerProperty(String name, int value);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<int[]> newIntegerProperty(String name, int[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<int[]> newIntegerProperty(String name, Integer[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<int[]> newIntegerProperty(String name, Iterable<Integer> values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<Double> newDoubleProperty(String name, double value);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<double[]> newDoubleProperty(String name, double[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<double[]> newDoubleProperty(String name, Double[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<double[]> newDoubleProperty(String name, Iterable<Double> values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<Long> newLongProperty(String name, long value);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<long[]> newLongProperty(String name, long[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<long[]> newLongProperty(String name, Long[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<long[]> newLongProperty(String name, Iterable<Long> values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<String> newStringProperty(String name, String value);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<String> newStringProperty(String name, char[] value);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<String[]> newStringProperty(String name, char[][] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<String[]> newStringProperty(String name, String[] values);

	/**
	 * See {@link #newProperty(String, Object)}
	 */
	public IProperty<String[]> newStringProperty(String name, Iterable<String> values);


	/*
	 * ************** Parsing related functions *****************
	 */
	/**
	 * Read the specified String and
	 * return a new command containing all the command read from this string.
	 * 
	 * NOTE: If you need to validate your command file see the signature :
	 * #parseFile(File, String, boolean)
	 * 
	 * @param string
	 *            String containing the command to read
	 * @return a new command containing all the command read from the string given
	 */
	public ICommand parseString(String string);

	/**
	 * Load command from a file with the default encoding plateform.
	 * Equivalent to call the parseFile( theFile, null, false);
	 * 
	 * Which means no validation will be done
	 * 
	 * @param theFile
	 *            File to open and parse
	 * @return The command created.
	 */
	public ICommand parseFile(File theFile);

	/**
	 * Load command from a file with a defined encoding.
	 * 
	 * Equivalent to call the parseFile( theFile, fileEncoding, false);
	 * 
	 * @param theFile
	 *            File to open and parse
	 * @param fileEncoding
	 *            Encoding of the file to be read, if null the platform default encoding will be used
	 * @return The command created.
	 */
	public ICommand parseFile(File theFile, String fileEncoding);

	/**
	 * If validate is true the cmdelm parser will be configured to validate the command file. Else the parser will
	 * not do it
	 * 
	 * @param theFile
	 *            File to open and parse
	 * @param fileEncoding
	 *            to choose the encoding to use to read the file, if null then the default platform encoding will be
	 *            used
	 * @param validate
	 *            if true the validation will be done, in case of validation fail an error will be reported.
	 * @return The command created.
	 */
	public ICommand parseFile(File theFile, String fileEncoding, boolean validate);

	/*
	 * ************** UnParsing related functions *****************
	 */
	/**
	 * Save the specified command to the specified file.
	 * This will automatically write an xml
	 * header tag.
	 * 
	 * If the file already exist it will be erased by this call.
	 * 
	 * The default encoding platform will be used to write the file
	 * 
	 * @param commandToSerialize
	 *            Command to serialize
	 * @param theFile
	 *            File to write to
	 * @return true if success
	 */
	public boolean saveOnFile(ICommand commandToSerialize, File theFile);

	/**
	 * Save the specified command to the specified file.
	 * This will automatically write an xml
	 * header tag.
	 * 
	 * If the file already exist it will be erased by this call.
	 * 
	 * @param commandToSerialize
	 *            Command to serialize
	 * @param theFile
	 *            File to write to
	 * @param encoding
	 *            Encoding of the file to be written, if null the platform default encoding will be used
	 * @return true if success
	 */
	public boolean saveOnFile(ICommand commandToSerialize, File theFile, String encoding);

	/**
	 * Save the specified command to the specified file.
	 * This will automatically write an xml
	 * header tag and put all the command in a parent command.
	 * 
	 * If the file already exist it will be erased by this call.
	 * 
	 * @param commandToSerialize
	 *            Array of the commands to serialize
	 * @param theFile
	 *            File to write to
	 * @param encoding
	 *            Encoding of the file to be written, if null the platform default encoding will be used
	 * @return true if success
	 */
	public boolean saveOnFile(ICommand[] commandToSerialize, File theFile, String encoding);

	/**
	 * Save the specified command to the specified file.
	 * If validate is true the Xml serialized file will be validated. If both the xml writing and xml the validation
	 * has succeeded then the file will be effectively written.
	 * 
	 * If the file already exist it will be erased by this call.
	 * 
	 * @param commandToSerialize
	 *            Command to serialize
	 * @param theFile
	 *            File to write to
	 * @param encoding
	 *            Encoding of the file to be written, if null the platform default encoding will be used
	 * @param validateTheFile
	 *            If true the written file will be validate with the xsd shema when possible.
	 * @return true if success
	 */
	public boolean saveOnFile(ICommand commandToSerialize, File theFile,
			String encoding, boolean validateTheFile);

	/**
	 * Save the specified command to the specified file.
	 * If validate is true the Xml serialized file will be validated. If both the xml writing and xml the validation
	 * has succeeded then the file will be effectively written.
	 * 
	 * If the file already exist it will be erased by this call.
	 * 
	 * @param commandToSerialize
	 *            Array of the commands to serialize
	 * @param theFile
	 *            File to write to
	 * @param encoding
	 *            Encoding of the file to be written, if null the platform default encoding will be used
	 * @param validateTheFile
	 *            If true the written file will be validate with the xsd schema when possible.
	 * @return true if success
	 */
	public boolean saveOnFile(ICommand[] commandToSerialize, File theFile,
			String encoding, boolean validateTheFile);

	/**
	 * Remove the specified file
	 * 
	 * @param fileToDelete
	 *            Full path of the file to be deleted
	 * 
	 *            Warning : Use with care this function will delete the specified file without any warning or the like...
	 */
	@Deprecated
	public void deleteFile(File fileToDelete);
}
