package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;

import eu.zenladex.block.BlockNotFoundException;
import eu.zenladex.block.project.ProjectUtils;
import eu.zenladex.block.project.utils.RecursiveChangeListenerManager;
import eu.zenladex.gui.commons.TextAlignment;
import eu.zenladex.gui.types.IFormat;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.LambdaUtils;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Optional;

/**
 * A simple column: can store any type of objects
 */
public abstract class Column<T> implements IColumn<T> {

    // --- static fields/methods ---

    /**
     * The metadata key for the column files type
     */
    private static final String META_FILE_COLUMN_TYPE = "fileColumnType";

    /**
     * The metadata key for the column relative files base directory
     */
    private static final String META_RELATIVE_FILE_BASE_DIR = "relativeFileBaseDir";

    // --- object fields ---
    /**
     * The metadata of this column: contains various informations for the column (format, description, etc).
     * <p>
     * Known fields : description, alignment, format, fileColumnType, relativeFileBaseDir
     * <p>
     * Format will be translated as pattern for {@link #format}
     */
    private final Map<String, Object> metadata = Maps.newHashMap();

    /**
     * The (optional) format of this column (not saved, computed from {@link #metadata} pattern)
     */
    private Optional<IFormat<T>> format;

    /**
     * The listener manager for the {@link #format}.
     */
    private final RecursiveChangeListenerManager formatListenerManager = new RecursiveChangeListenerManager(
            // if the format changes, mark the table as dirty, update the format
            // pattern (if the format is valid) and send a change event
            () -> format.ifPresent(f -> {
                // Only a format whose validate() yields no problems is written back as the
                // "format" pattern, so an invalid edit never replaces the stored pattern, but the
                // table is still marked dirty and notified either way.
                boolean valid = Iterables.isEmpty(f.validate());
                if (valid) {
                    // A default format stores null, which removes the "format" key, so only
                    // non-default patterns are saved.
                    putMetadata(META_FORMAT, f.isDefault() ? null : f.getPattern());
                }
                getTable().markAsDirty();
                getTable().notifyListeners(TableUpdate.metadataChange(Column.this, META_FORMAT));
            }), "Format listener on " + JavaUtils.getObjectID(this));

    // --- constructor ---
    /**
     * Create a column
     */
    Column(Class<T> kind) {
        // load the default format for this kind.
        initFormat(kind);
    }

    /**
     * Initialise the format for this column, loading it with his default type.
     *
     * @param kind the column format class
     */
    private void initFormat(Class<T> kind) {
        // default pattern
        loadFormat(kind, null);
    }

    /**
     * Load the format for this <code>kind</code> with a specific pattern <code>format</code>.
     * <p>
     * If the column already has a format, it is deleted and replaced with the new format.
     * <p>
     * The old format is correctly unsubscribed from the listenerManager
     *
     * @param kind the kind of the format (in case of a pattern is present) or the default column class
     * @param pattern the patter of the format or null if no pattern is used.
     */
    private void loadFormat(Class<T> kind, String pattern) {
        // format is still null during the first call from the constructor, hence the null check
        // before isPresent().
        if (format != null && format.isPresent()) {
            // Unsubscribe the old format first, otherwise its later changes would still rewrite
            // the metadata of this column.
            formatListenerManager.unsubscribe(format.get());
        }

        // create a new format (with the pattern if one is given)
        Optional<IFormat<T>> format = IFormat.get(kind).map(f -> Strings.isNullOrEmpty(pattern) ? f.create(kind) : f.create(kind, pattern));

        // listen to the new format
        format.ifPresent(f -> formatListenerManager.subscribe(f));

        // Assigned only after subscribing; the listener reads this field, so it must point to the
        // new format before further changes are handled.
        this.format = format;
    }

    /**
     * Get the table that holds this column
     */
    @Override
    public abstract Table getTable();

    /**
     * A column name is unique and cannot be null
     */
    @Override
    public final String getName() {
        // The name lives in the table, not in the column, so uniqueness is kept by the table.
        return getTable().getColumnName(this);
    }

    /**
     * Change the column name <code>newName</code>
     */
    @Override
    public final void setName(String newName) {
        // Renaming is delegated to the table, which owns the name mapping.
        getTable().renameColumn(this, newName);
    }

    /**
     * The description is optional and can be null (and will be put to null if
     * the new description contains just spaces)
     */
    @Override
    public final Optional<String> getDescription() {
        return getMetadata(META_DESCRIPTION, String.class);
    }

    /**
     * Put the new description <code>newDescription</code> into the metadata of
     * the column. Remove the description if the new description is null or if
     * it contains just spaces ({@link String#trim()} gives an empty String)
     */
    @Override
    public final void setDescription(String newDescription) {
        // Read before normalising so the change test compares the stored value with the cleaned
        // new one.
        Optional<String> oldDescription = getMetadata(META_DESCRIPTION, String.class);

        if (newDescription != null) {
            // Whitespace-only text becomes null, e.g. "   " trims to "" and then to null, which
            // removes the description.
            newDescription = Strings.emptyToNull(newDescription.trim());
        }

        // Event only on a real change: absent to present, or present to a different value
        // (including null, which removes it).
        if (!oldDescription.isPresent() && newDescription != null
                || oldDescription.isPresent() && !oldDescription.get().equals(newDescription)) {
            putMetadata(META_DESCRIPTION, newDescription);
            // mark the table as dirty (a change has been done on the structure)
            getTable().markAsDirty();
            getTable().notifyListeners(TableUpdate.metadataChange(this, META_DESCRIPTION));

        }
    }

    /**
     * The alignment is mandatory and cannot be null
     */
    @Override
    public TextAlignment getAlignment() {
        // A missing or wrongly typed alignment entry falls back to LEFT.
        return getMetadata(META_ALIGNMENT, TextAlignment.class).orElse(TextAlignment.LEFT);
    }

    /**
     * Put the new alignment <code>newAlignment</code> into the metadata of the
     * column.
     */
    @Override
    public void setAlignment(TextAlignment newAlignment) {
        // Null is refused here; only the description accepts null as removal.
        Preconditions.checkNotNull(newAlignment);

        Optional<TextAlignment> oldAlignment = getMetadata(META_ALIGNMENT, TextAlignment.class);

        if (!oldAlignment.isPresent() || !oldAlignment.get().equals(newAlignment)) {
            putMetadata(META_ALIGNMENT, newAlignment);
            // mark the table as dirty (a change has been done on the structure)
            getTable().markAsDirty();
            getTable().notifyListeners(TableUpdate.metadataChange(this, META_ALIGNMENT));

        }
    }

    /**
     * Get the file type of this colum: files names, relative files path, or
     * none.
     */
    @Override
    public final FileColumnType getFileColumnType() {
        // NONE when the key is absent, so an unset column never returns null.
        return getMetadata(META_FILE_COLUMN_TYPE, FileColumnType.class).orElse(FileColumnType.NONE);
    }

    /**
     * Set the file type of this colum: files names, relative files path, or
     * none.
     */
    @Override
    public final void setFileColumnType(FileColumnType newType) {
        Preconditions.checkNotNull(newType);
        // Only String columns may hold file names or paths; any kind may be reset to NONE.
        Preconditions.checkArgument(newType == FileColumnType.NONE || String.class.equals(getKind()));

        Optional<FileColumnType> oldType = getMetadata(META_FILE_COLUMN_TYPE, FileColumnType.class);

        if (!oldType.isPresent() || !oldType.get().equals(newType)) {
            putMetadata(META_FILE_COLUMN_TYPE, newType);

            // mark the table as dirty (a change has been done on the structure)
            getTable().markAsDirty();
            getTable().notifyListeners(TableUpdate.metadataChange(this, META_FILE_COLUMN_TYPE));
        }
    }

    /**
     * Get the base directory used when fileColumnType is set to relative path.
     * <p>
     * If the folder is located in the project directory, only its relative path from the project directory is stored in
     * the {@link #META_RELATIVE_FILE_BASE_DIR} property; otherwise its absolute path is stored.
     *
     * @return The (optional) folder corresponding to the base path of this column. It is empty if the column does not have
     *         a relativePath type, or if the folder cannot be found or is not an existing directory.
     */
    @Override
    public final Optional<File> getRelativeFileBaseDir() {
        // The stored base directory is ignored unless the column is RELATIVE_PATH, even if the key
        // is still present.
        if (getFileColumnType() != FileColumnType.RELATIVE_PATH) {
            // it not a relative path column no base folder is needed
            return Optional.empty();
        }

        // resolve the stored path against the project directory if needed
        return getMetadata(META_RELATIVE_FILE_BASE_DIR, String.class)
                .flatMap(Column::getRelativeBaseDir)
                .filter(dir -> dir.exists() && dir.isDirectory());
    }

    /**
     * Set the relative base directory (absolute, but also saved in a manner to recreate relatve path)
     */
    @Override
    public final void setRelativeFileBaseDir(File newDir) {
        Preconditions.checkNotNull(newDir);
        // The directory must exist now; getRelativeFileBaseDir filters out directories that vanish
        // later.
        Preconditions.checkArgument(newDir.exists() && newDir.isDirectory());

        // save a relative path of the base directory path
        String newDirPath = getRelativeBaseDirValue(Paths.get(newDir.getAbsolutePath()));

        Optional<String> oldDirPath = getMetadata(META_RELATIVE_FILE_BASE_DIR, String.class);

        // The comparison uses the converted (possibly relative) string, so picking the same folder
        // again raises no event.
        if (!oldDirPath.isPresent() || !oldDirPath.get().equals(newDirPath)) {
            putMetadata(META_RELATIVE_FILE_BASE_DIR, newDirPath);

            // mark the table as dirty (a change has been done on the structure)
            getTable().markAsDirty();
            getTable().notifyListeners(TableUpdate.metadataChange(this, META_RELATIVE_FILE_BASE_DIR));
        }

    }

    /**
     * The (optional) format of this column (not saved ! generated on the fly with the pattern stored in the
     * "format" metadata).
     */
    @Override
    public Optional<IFormat<T>> getFormat() {
        return format;
    }

    /**
     * Format this column with the (optionnal) format specified in this column,
     * or with <code>value.toString()</code> if no format exists
     */
    @Override
    public String format(Object value) {
        // Cast throws ClassCastException if value is not of getKind(); a null value with no format
        // throws NullPointerException on toString().
        @SuppressWarnings("unchecked")
        Optional<String> formattedValue = format.map(f -> f.formatSafe(getKind().cast(value)));
        // use the generic string representation if there is no formatted value
        return formattedValue.orElseGet(() -> getKind().cast(value).toString());
    }

    // --- column management + column data ---
    @Override
    public abstract Class<T> getKind();

    /**
     * Getters and setters of the cell values are left to subclasses, which decide how rows are
     * stored.
     */
    @Override
    public abstract T get(Row row);

    public abstract void set(Row row, T value);

    public abstract void remove(Row row);

    // --- metadata management ---

    /**
     * Get the metadata value named <code>key</code> (for internal use only, metadata is not supposed to be accessible to the
     * user)
     */
    @SuppressWarnings("unchecked")
    <M> Optional<M> getMetadata(String key, Class<M> expectedClass) {
        // getting the metadata
        Optional<? extends Object> value = Optional.ofNullable(metadata.get(key));

        // filtering by instance type, and casting
        return value.filter(LambdaUtils.typePredicate(expectedClass)).map(meta -> (M) expectedClass.cast(meta));

    }

    /**
     * Add the metadata <code>value</code> with a name of <code>key</code> (for internal use only, metadata is not supposed to
     * be accessible to the user)
     * <p>
     * This methods does not mark the table as dirty and does not create any events (WARNING :
     * this may affect the live projects objects if used in the wrong places)
     *
     * @param key the key to put this metadata
     * @param value the new metadata value, or null it remove the metadata with a <code>key</code>
     */
    void putMetadata(String key, Object value) {
        // A null value removes the key, so the map never holds null values and getMetadata's
        // absent result means "unset".
        if (value == null) {
            metadata.remove(key);
        } else {
            metadata.put(key, value);
        }
    }

    // --- serialization ---
    /**
     * Copy the metadata of this column into the destination column <code>destination</code>
     */
    void copyMetadataTo(Column<T> destination) {
        // Values are shared, not copied; enum and String values are immutable, so sharing them is
        // harmless.
        for (Map.Entry<String, Object> e : metadata.entrySet()) {
            destination.putMetadata(e.getKey(), e.getValue());
            // TODO use another formatter specific to the column type rather than use a string
            if (META_FORMAT.equals(e.getKey())) {
                // The format object is not stored in metadata, so it has to be rebuilt from the
                // copied pattern.
                destination.loadFormat(getKind(), (String) e.getValue());
            }
        }
    }

    /**
     * Read the metadata of this column from this <code>reader</code>
     */
    void readData(ICmdUnpacker reader) {
        // Each "metadata" section holds one key/value pair, as written by writeData.
        Iterable<ICmdUnpacker> mReaders = reader.getSections("metadata");

        for (ICmdUnpacker mReader : mReaders) {
            // Throws ClassCastException if the key is not a String; a null key is reported and the
            // entry skipped.
            String key = mReader.getPrimitive("key");
            if (key == null) {
                ErrorReport.report("Error while reading the metadata key");
            }
            Object value = mReader.getPrimitive("value");
            if (value == null) {
                ErrorReport.report("Error while reading the metadata value");
            }

            // Entries with a missing key or value are dropped after being reported; reading
            // continues with the next section.
            if (key != null && value != null) {
                // special treatment for the different enum values
                if (META_ALIGNMENT.equals(key)) {
                    // Enums are stored as their name() by writeData, so they are turned back into
                    // enum constants here; an unknown name throws IllegalArgumentException.
                    metadata.put(key, Enum.valueOf(TextAlignment.class, (String) value));
                } else if (META_FILE_COLUMN_TYPE.equals(key)) {
                    metadata.put(key, FileColumnType.valueOf(FileColumnType.class, (String) value));
                } else if (META_RELATIVE_FILE_BASE_DIR.equals(key)) {
                    // store the path relative to the project directory if possible
                    metadata.put(key, getRelativeBaseDirValue(Paths.get((String) value)));
                } else {
                    // Other values keep the primitive type the reader returned (String, Double,
                    // Integer, Long or Boolean).
                    metadata.put(key, value);
                }

                // The pattern is kept in metadata and also turned into a live format object.
                if (META_FORMAT.equals(key)) {
                    // load the new format

                    // TODO use another formatter specific to the column type rather than use a string
                    loadFormat(getKind(), (String) value);
                }
            }
        }

    }

    /**
     * Write the metadata of this column into this <code>writer</code>
     */
    protected void writeData(ICmdPacker writer) {
        // Entry order follows the HashMap, so the section order in the output is not stable.
        for (Map.Entry<String, Object> e : metadata.entrySet()) {
            ICmdPacker mWriter = writer.addSection("metadata");

            mWriter.add("key", e.getKey());
            // translate enum values to strings before store them (then it will
            // be read as a string, then converted back to an enumeration)
            if (e.getValue() instanceof String) {
                // Each value type gets its own add overload so the reader gets back the same
                // primitive type.
                mWriter.add("value", (String) e.getValue());
            } else if (e.getValue() instanceof Double) {
                mWriter.add("value", ((Double) e.getValue()).doubleValue());
            } else if (e.getValue() instanceof Integer) {
                mWriter.add("value", ((Integer) e.getValue()).intValue());
            } else if (e.getValue() instanceof Long) {
                mWriter.add("value", ((Long) e.getValue()).longValue());
            } else if (e.getValue() instanceof Boolean) {
                mWriter.add("value", ((Boolean) e.getValue()).booleanValue());
            } else if (e.getValue() instanceof Enum<?>) {
                // Enums are written by name, which readData converts back for the known enum keys
                // only.
                mWriter.add("value", ((Enum<?>) e.getValue()).name());
            } else {
                // Values of other types are reported and their key is written without a value;
                // readData then reports and drops that entry.
                ErrorReport.report("Unhandled metadata type");
            }
        }

    }

    // --- utilities ---
    /**
     * A quick toString for the column
     */
    @Override
    public abstract String toString();

    // --- static utilities : store a relative path to the project directory instead of an absolute path in the file ---
    /**
     * Get the string value corresponding to the base directory /baseDirPath/ : if the directory is located in the project
     * directory of the current document, a relative path is used to store the base directory.
     *
     * @param baseDir the base directory to store
     * @return the corresponding string (a relative path to the project directory or an absolute representation of the
     *         directory path
     */
    private static String getRelativeBaseDirValue(Path baseDir) {
        // create a relative path for the base dir (to allow easy file tranfers
        // without broken relative path
        // only if the dir is an absolute root

        if (baseDir.isAbsolute()) {
            // If the project cannot be found the error is reported and the path is kept as given.
            try {
                // Trailing separator stops a sibling folder sharing the name prefix from matching,
                // e.g. "/p/proj" versus "/p/project2".
                String projectDirPath = ProjectUtils.getProject().getProjectDirectory().getAbsolutePath() + File.separator;
                // Both strings end with a separator, so the project directory itself matches and
                // relativizes to an empty path.
                String baseDirPath = baseDir.toFile().getAbsolutePath() + File.separator;

                // Only a folder inside the project directory is stored relative to it.
                if (baseDirPath.startsWith(projectDirPath)) {
                    // Example: project "/p/proj" and base "/p/proj/data/in" give "data/in".
                    Path projectDir = Paths.get(projectDirPath);
                    // try to relativize this
                    return projectDir.relativize(baseDir).toString();
                }

            } catch (BlockNotFoundException e) {
                // Falls through to storing the absolute path.
                ErrorReport.report(e);
            }
        }
        // return the path unchanged
        return baseDir.toString();
    }

    /**
     * Get the absolute File corresponding to the relative base directory path expressed in
     * <code>META_RELATIVE_FILE_BASE_DIR</code> property.
     *
     * @return an absolute file corresponding to this base directory path (resolved against the project directory if it is
     *         relative), or empty if the project cannot be found.
     */
    private static Optional<File> getRelativeBaseDir(String baseDirPath) {
        // A relative value is taken as relative to the current project directory, as written by
        // getRelativeBaseDirValue.
        Path baseDir = Paths.get(baseDirPath);

        if (!baseDir.isAbsolute()) {
            try {
                Path projectDir = Paths.get(ProjectUtils.getProject().getProjectDirectory().getAbsolutePath());
                // Example: "data/in" under project "/p/proj" gives "/p/proj/data/in".
                return Optional.of(projectDir.resolve(baseDir).toFile());
            } catch (BlockNotFoundException e) {
                // Without a project a relative path cannot be resolved, so nothing is returned.
                ErrorReport.report(e);
                return Optional.empty();
            }
        } else {
            // absolute paths are rare, but allowed
            return Optional.of(baseDir.toFile());
        }

    }

}
