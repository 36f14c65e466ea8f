package eu.zenladex.gui.commons;

/**
 * Horizontal alignment of a text, e.g. of the values of a table column.
 */
public enum TextAlignment {
	LEFT, CENTER, RIGHT
}
