/*
 * Checks, with the platform started, that each of nine filter types adapts to an IEditable whose
 * class name is the filter's class name plus "Editor". The adapters come from the factories the
 * tabdata and tabstats bundles contribute, so the bundles must be running before any filter is
 * adapted.
 */
package eu.zenladex.hosted;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.utils.AdaptersUtils;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.filters.ExpressionFilter;
import eu.zenladex.utils.tabdata.filters.InvalidFilter;
import eu.zenladex.utils.tabdata.filters.RangeFilter;
import eu.zenladex.utils.tabdata.filters.SortFilter;
import eu.zenladex.utils.tabstats.filters.ConfidenceFilter;
import eu.zenladex.utils.tabstats.filters.DecimateFilter;
import eu.zenladex.utils.tabstats.filters.DuplicatedFilter;
import eu.zenladex.utils.tabstats.filters.ParetoFilter;
import eu.zenladex.utils.tabstats.filters.PercentileFilter;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reachability of the filter editors: the adapter factories that tabdata and tabstats contribute in their plugin.xml give every filter
 * its editor.
 */
public class FilterAdaptersTest {

	@BeforeClass
	public static void startPlatform() throws Exception {
		// The contributed adapter factories are only reachable once the bundles have started.
		Hosted.start();
	}

	@Test
	public void everyFilterAdaptsToItsEditor() {
		// A single numeric column "x" with two rows is enough, because each filter only needs a
		// view to be built on.
		final IView view = Tables.createDynamic(ImmutableMap.of("x", new double[] { 1, 2 })).addView("v");
		for (TableFilter filter : ImmutableList.of(new RangeFilter(view), new SortFilter(view), new ExpressionFilter(view),
				new InvalidFilter(view), new ConfidenceFilter(view), new DecimateFilter(view), new DuplicatedFilter(view),
				new ParetoFilter(view), new PercentileFilter(view))) {
			// get() fails on an empty result, so a filter with no adapter fails here, before the
			// name check.
			final IEditable editor = AdaptersUtils.adapt(IEditable.class, filter).get();
			// For example, a RangeFilter must yield an instance of RangeFilterEditor in the same
			// package.
			assertEquals(filter.getClass().getName() + "Editor", editor.getClass().getName());
		}
	}
}
