package eu.zenladex.utils.tabdata;

/**
 * Static version of an ITable meaning that we cannot expect updates of data
 * within the table
 * 
 *
 */
public interface ITableStatic extends ITable, ITableWithMetadata {
}
