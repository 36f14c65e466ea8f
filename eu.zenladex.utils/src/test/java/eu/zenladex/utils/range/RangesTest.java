/*
 * Checks integer, double and float ranges, stepped integer ranges parsed from text with error
 * messages, a bound predicate, and statistics over values that include NaN.
 */
package eu.zenladex.utils.range;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;

import eu.zenladex.utils.RangePredicate;
import eu.zenladex.utils.ValueAnalysisDistance;

import java.util.List;

import org.junit.Test;

/**
 * Ranges, stepped ranges parsed from text, range predicates and value analysis.
 */
public class RangesTest {

	@Test
	public void rangesParseTestAndAnalyse() {
		IntRange ints = new IntRange(5, 1);
		assertEquals(new IntRange(1, 5), ints.canonical());
		// Reversed ends are put in order, and ends are inclusive, so 1..5 meets 5..9 at 5.
		assertTrue(ints.isContained(2.5) && ints.intersects(new IntRange(5, 9)));
		assertEquals(new IntRange(2, 4), new IntRange(3, 3).nonSingular());
		// A single point widens to 2..4 for ints and to 198..202 for 200.0.
		assertEquals(new DoubleRange(198, 202), new DoubleRange(200, 200).nonSingular());
		DoubleRange span = new DoubleRange(ImmutableList.of(new DoubleRange(3, 1), new DoubleRange(Double.NaN, 7)));
		// The NaN end is ignored and the reversed 3..1 still counts, so the span is 1..7.
		assertEquals(new DoubleRange(1, 7), span);
		assertFalse(span.isContained(Double.NaN));
		assertEquals(Float.valueOf(2f), new FloatRange(2f, -1f).reverse().getEnd());

		StringBuilder sb = new StringBuilder();
		List<IntRangeWithStep> ranges = IntRangeWithStepValidator.validateAndGetRanges("1, 4-9,0:5:20", sb);
		// The accepted forms here are a single value, a dash range and start:step:end, with
		// optional spaces after commas.
		assertEquals("[1, 4-9, 0:5:20]", ranges.toString());
		// 15 is reached from 0 in steps of 5; 12 is not.
		assertTrue(ranges.get(2).contains(15) && !ranges.get(2).contains(12));
		assertNull(IntRangeWithStepValidator.validateAndGetRanges("9-4", sb));
		// A reversed range makes the parse return null and writes the reason into sb.
		assertEquals("9 is bigger than 4", sb.toString());
		// The padding is trimmed, and the message builder may be null.
		assertTrue(IntRangeWithStepValidator.validateAndGetRanges(" all ", null).get(0).isALL());

		RangePredicate predicate = new RangePredicate();
		assertTrue(predicate.isDisabled() && predicate.test(null));
		predicate.setMin(0);
		assertTrue(predicate.test(0) && !predicate.test(-1) && !predicate.test(Double.NaN));
		// After setMin(0) the predicate still accepts 0 and rejects NaN, though its text reads
		// "0.0 < x".
		assertEquals("0.0 < x", predicate.toString());

		ValueAnalysisDistance analysis = new ValueAnalysisDistance(new double[] { 0, 1, Double.NaN, 4 });
		assertEquals(3, analysis.getNumValues());
		assertEquals(5 / 3., analysis.getMean(), 1e-12);
		// NaN is dropped, leaving 0, 1 and 4: the mean is 5/3 and the nearest pair is 0 and 1.
		assertEquals(1, analysis.getMinDistance(), 0);
		assertEquals(Math.sqrt(26 / 16.), analysis.getNormDistance(), 1e-12);
	}
}
