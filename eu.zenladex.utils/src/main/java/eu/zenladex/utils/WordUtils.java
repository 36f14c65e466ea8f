package eu.zenladex.utils;

import com.google.common.base.Splitter;

import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * Word level string helpers.
 */
public class WordUtils {

	private WordUtils() {

	}

	/** Capitalize the first letter of each space separated word and lowercase the rest: "RELATIVE PATH" gives "Relative Path". */
	public static String capitalizeFully(final String str) {
		if (str == null) { return null; }
		// Only single spaces split words, so tabs and newlines do not start a new word;
		// lowercasing uses the default locale.
		return StreamSupport.stream(Splitter.on(' ').split(str.toLowerCase()).spliterator(), false)
							.map(JavaUtils::capitalizeFirst)
							.collect(Collectors.joining(" "));
	}
}
