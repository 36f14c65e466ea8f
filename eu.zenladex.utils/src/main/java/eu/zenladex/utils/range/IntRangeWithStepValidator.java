package eu.zenladex.utils.range;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses comma-separated integers, ranges and stepped ranges into IntRangeWithStep values. The
 * class only has static methods and cannot be instantiated.
 */
public class IntRangeWithStepValidator {
	private static final int MAX_CHARS = 1000;
	private static final String INTEGER = "0|(?:[1-9][0-9]*)";
	private static final String OPTIONAL_WHITESPACE = "(?:\\s*)";
	private static final String INTEGER_RANGE = "(" + INTEGER + ")" + OPTIONAL_WHITESPACE + "-" + OPTIONAL_WHITESPACE
			+ "(" + INTEGER + ")";
	private static final String INTEGER_RANGE_WITH_STEP = "(" + INTEGER + ")" + OPTIONAL_WHITESPACE + ":"
			+ OPTIONAL_WHITESPACE + "(" + INTEGER + ")" + OPTIONAL_WHITESPACE + ":" + OPTIONAL_WHITESPACE + "(" + INTEGER
			+ ")";
	/**
	 * The first item is captured in group 1. The repeated ", item" tail only checks that the rest
	 * of the string is well formed. Each later item is picked up by restarting find() after the
	 * previous item.
	 */
	private static final String REGEX = OPTIONAL_WHITESPACE + "((" + INTEGER_RANGE_WITH_STEP + ")|(" + INTEGER_RANGE
			+ ")|(" + INTEGER + "))(" + OPTIONAL_WHITESPACE + "," + OPTIONAL_WHITESPACE + "(" + INTEGER_RANGE_WITH_STEP
			+ "|" + INTEGER_RANGE + "|" + INTEGER + "))*" + OPTIONAL_WHITESPACE;

	/**
	 * These indexes depend on the parenthesis order in REGEX. Group 2 wraps the stepped range and
	 * group 6 wraps the plain range. Any new capturing group before these shifts every index.
	 */
	private static final int FIRST_GROUP = 1;
	private static final int FIRST_STEPPED_RANGE_MIN_GROUP = 3;
	private static final int FIRST_STEPPED_RANGE_STEP_GROUP = 4;
	private static final int FIRST_STEPPED_RANGE_MAX_GROUP = 5;
	private static final int FIRST_RANGE_MIN_GROUP = 7;
	private static final int FIRST_RANGE_MAX_GROUP = 8;
	private static final int FIRST_INTEGER_GROUP = 9;

	private static final Pattern INTEGER_RANGES_PATTERN = Pattern.compile(REGEX);

	/**
	 * Validates an input string containing a list of ranges and assuring that it
	 * matches the following grammar:
	 * <ul>
	 * <li>Each range may be a number, a range or a stepped range</li>
	 * <li>A range is specified by a number, a '-' and another number (with as many
	 * optional white spaces in the middle as wanted)</li>
	 * <li>A stepped range is specified by a number, a ':', another number, a ':'
	 * and another number (with as many optional white spaces in the middle as
	 * wanted)</li>
	 * <li>Each range may be separated of the subsequent range by a comma (',')
	 * possibly surrounded by as many optional white spaces as wanted</li>
	 * <li>Any number contained in the string must be a valid non-negative
	 * integer</li>
	 * 
	 * <br>
	 * <br>
	 * Some examples of valid input strings:
	 * <ul>
	 * <li>15</li>
	 * <li>0</li>
	 * <li>4-89</li>
	 * <li>100-142</li>
	 * <li>14:53:98</li>
	 * <li>15,662,8,13:99:21</li>
	 * <li>all</li>
	 * </ul>
	 * </ul>
	 * 
	 * @param rangesString
	 *            string containing a sequence of ranges
	 * @param outputErrorMessageBuilder
	 *            empty (optional) string builder to receive a human readable and
	 *            user friendly error message in case validation fails
	 * @return the list of found ranges if the whole input string was successfully
	 *         validated or null otherwise (see {@code outputErrorMessageBuilder}
	 *         for more info)
	 */
	public static List<IntRangeWithStep> validateAndGetRanges(String rangesString, StringBuilder outputErrorMessageBuilder) {
		Preconditions.checkNotNull(rangesString);

		// "all", in any case and with surrounding whitespace, returns only ALL_RANGE and skips
		// parsing.
		if (rangesString.trim().equalsIgnoreCase("ALL")) {
			return Lists.newArrayList(IntRangeWithStep.ALL_RANGE);
		}

		final List<IntRangeWithStep> ret = Lists.newArrayList();

		// Input is validated in pieces of at most MAX_CHARS characters. An empty string never
		// enters the loop and yields an empty list.
		final int totalLen = rangesString.length();
		int lastStart = 0;
		int commaIndex;
		while (lastStart < totalLen) {
			int chunkLength = Math.min(MAX_CHARS, totalLen - lastStart);
			String chunk = rangesString.substring(lastStart, lastStart + chunkLength);
			// A piece that does not reach the end is cut at its last comma so no item is split
			// across pieces; the last piece is checked whole, trailing comma included. The length
			// includes the comma so the next piece starts after it. For example, a comma at index
			// 995 gives a 995-char chunk and advances 996.
			if (lastStart + chunkLength < totalLen && (commaIndex = chunk.lastIndexOf(",")) > 0) {
				chunk = chunk.substring(0, commaIndex);
				chunkLength = commaIndex + 1;
			}
			List<IntRangeWithStep> currentRanges = validateInternal(chunk, outputErrorMessageBuilder);
			// The first failing piece aborts the whole call. Ranges from earlier pieces are
			// discarded.
			if (currentRanges == null) {
				return null;
			}
			ret.addAll(currentRanges);
			lastStart += chunkLength;
		}

		return ret;
	}

	private static List<IntRangeWithStep> validateInternal(String rangesString, StringBuilder outputErrorMessageBuilder) {
		Preconditions.checkNotNull(rangesString);

		final Matcher matcher = INTEGER_RANGES_PATTERN.matcher(rangesString);
		// matches() needs the entire piece to fit the grammar before any item is converted.
		if (matcher.matches()) {
			try {
				final List<IntRangeWithStep> ret = Lists.newArrayList();
				IntRangeWithStep range = null;
				// Only one of the integer, range or stepped-range alternatives is set. The others
				// are null.
				String firstInteger = matcher.group(FIRST_INTEGER_GROUP);
				if (firstInteger == null) {
					String rangeMinString = matcher.group(FIRST_RANGE_MIN_GROUP);
					String rangeMaxString = matcher.group(FIRST_RANGE_MAX_GROUP);
					if (rangeMinString != null && rangeMaxString != null) {
						int rangeMin = Integer.parseInt(rangeMinString);
						int rangeMax = Integer.parseInt(rangeMaxString);

						if (rangeMin > rangeMax) {
							if (outputErrorMessageBuilder != null) {
								outputErrorMessageBuilder.append(rangeMin + " is bigger than " + rangeMax);
							}
							return null;
						}

						range = new IntRangeWithStep(rangeMin, rangeMax);
					} else {
						// The stepped syntax is min:step:max, so the middle group is the step.
						int steppedRangeMin = Integer.parseInt(matcher.group(FIRST_STEPPED_RANGE_MIN_GROUP));
						int steppedRangeStep = Integer.parseInt(matcher.group(FIRST_STEPPED_RANGE_STEP_GROUP));
						int steppedRangeMax = Integer.parseInt(matcher.group(FIRST_STEPPED_RANGE_MAX_GROUP));
						if (steppedRangeMin > steppedRangeMax) {
							if (outputErrorMessageBuilder != null) {
								outputErrorMessageBuilder.append(steppedRangeMin + " is bigger than " + steppedRangeMax);
							}
							return null;
						}
						// A step of zero can only come from the literal "0", because the grammar
						// allows no sign.
						if (steppedRangeStep <= 0) {
							if (outputErrorMessageBuilder != null) {
								outputErrorMessageBuilder.append("Invalid range step: " + steppedRangeStep);
							}
							return null;
						}
						range = new IntRangeWithStep(steppedRangeMin, steppedRangeMax, steppedRangeStep);
					}
				} else {
					range = new IntRangeWithStep(Integer.parseInt(firstInteger));
				}
				ret.add(range);
				// Resuming at the end of the previous item makes find() skip the separating comma.
				// On a match, group 1 then holds the next item.
				int newStart = matcher.end(FIRST_GROUP);
				while (matcher.find(newStart)) {
					firstInteger = matcher.group(FIRST_INTEGER_GROUP);
					if (firstInteger == null) {
						final String rangeMinString = matcher.group(FIRST_RANGE_MIN_GROUP);
						final String rangeMaxString = matcher.group(FIRST_RANGE_MAX_GROUP);
						if (rangeMinString != null && rangeMaxString != null) {
							final int rangeMin = Integer.parseInt(rangeMinString);
							final int rangeMax = Integer.parseInt(rangeMaxString);

							if (rangeMin > rangeMax) {
								if (outputErrorMessageBuilder != null) {
									outputErrorMessageBuilder.append(rangeMin + " is bigger than " + rangeMax);
								}
								return null;
							}

							range = new IntRangeWithStep(rangeMin, rangeMax);
						} else {
							int steppedRangeMin = Integer.parseInt(matcher.group(FIRST_STEPPED_RANGE_MIN_GROUP));
							int steppedRangeStep = Integer.parseInt(matcher.group(FIRST_STEPPED_RANGE_STEP_GROUP));
							int steppedRangeMax = Integer.parseInt(matcher.group(FIRST_STEPPED_RANGE_MAX_GROUP));
							if (steppedRangeMin > steppedRangeMax) {
								if (outputErrorMessageBuilder != null) {
									outputErrorMessageBuilder.append(steppedRangeMin + " is bigger than " + steppedRangeMax);
								}
								return null;
							}
							if (steppedRangeStep <= 0) {
								if (outputErrorMessageBuilder != null) {
									outputErrorMessageBuilder.append("Invalid range step: " + steppedRangeStep);
								}
								return null;
							}
							range = new IntRangeWithStep(steppedRangeMin, steppedRangeMax, steppedRangeStep);
						}
					} else {
						range = new IntRangeWithStep(Integer.parseInt(firstInteger));
					}
					ret.add(range);
					newStart = matcher.end(FIRST_GROUP);
				}
				return ret;
			} catch (NumberFormatException e) {
				if (outputErrorMessageBuilder != null) {
					outputErrorMessageBuilder.append("Wrong format!");
				}
				return null;
			}
		}
		if (outputErrorMessageBuilder != null) {
			outputErrorMessageBuilder.append("Wrong format!");
		}
		return null;
	}

	private IntRangeWithStepValidator() {
	}
}
