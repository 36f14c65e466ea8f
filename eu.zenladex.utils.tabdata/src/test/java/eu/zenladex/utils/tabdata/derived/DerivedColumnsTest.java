/*
 * Builds small tables, attaches expression, cluster and regression workers to a derived column,
 * and reads the values once the column is computed. The derive helper hides the setup and the
 * wait. The column is added, the worker is set and configured, and the status is then polled until
 * it leaves DIRTY and COMPUTING. A READY column turns into its per-row values, and any other
 * status turns into one "STATUS: message" string. The tests can therefore compare values and
 * errors with the same list assertions.
 */
package eu.zenladex.utils.tabdata.derived;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.primitives.Doubles;

import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.IColumnData;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn.Status;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.ViewUtils;
import eu.zenladex.utils.tabdata.derived.cluster.ClusterAlgorithm.ClusterAlgorithmProperties;
import eu.zenladex.utils.tabdata.derived.cluster.ClusterWorker;
import eu.zenladex.utils.tabdata.derived.cluster.algorithms.DBSCANClusterAlgorithm.DBSCANClusterAlgorithmProperties;
import eu.zenladex.utils.tabdata.derived.cluster.algorithms.FuzzyKMeansClusterAlgorithm.FuzzyKMeansClusterAlgorithmProperties;
import eu.zenladex.utils.tabdata.derived.cluster.algorithms.KMeansPPClusterAlgorithm.KMeansPPClusterAlgorithmProperties;
import eu.zenladex.utils.tabdata.derived.cluster.utils.ClusterDistance;
import eu.zenladex.utils.tabdata.derived.cluster.utils.ClusterScaling;
import eu.zenladex.utils.tabdata.derived.expression.ExpressionWorker;
import eu.zenladex.utils.tabdata.derived.regression.IRegressionAlgorithm.IRegressionAlgorithmProperties;
import eu.zenladex.utils.tabdata.derived.regression.RegressionAlgorithm;
import eu.zenladex.utils.tabdata.derived.regression.RegressionWorker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BiConsumer;
import java.util.function.DoubleUnaryOperator;
import java.util.stream.DoubleStream;

import org.junit.Test;

/**
 * Expression, cluster and regression columns, read once computed.
 */
public class DerivedColumnsTest {

	/**
	 * Short alias so the data arrays read clearly.
	 */
	private static final double NaN = Double.NaN;

	/**
	 * Adds a derived column to a new table of the data, sets the worker and configures it; gives the
	 * column's values once computed, or its error message.
	 */
	private static <W extends IDerivedColumn.Worker<Double>> List<Object> derive(Map<String, Object> data, W worker,
			BiConsumer<ITable, W> configure) throws InterruptedException {
		ITableDynamic t = Tables.createDynamic(data);
		IDerivedColumn<Double> d = t.addDerivedColumn(Double.class, "d");
		d.setWorker(worker);
		configure.accept(t, worker);
		// Polls every 10 ms for at most 1000 rounds, about ten seconds. A column still dirty or
		// computing after that falls through to the string branch with its current status.
		for (int i = 0; i < 1000 && (d.getStatus() == Status.DIRTY || d.getStatus() == Status.COMPUTING); i++)
			Thread.sleep(10);
		// A READY column yields one value per row in table row order. Any other status becomes a
		// single-element list such as "ERROR: message", which is what the error assertions compare
		// against.
		return d.getStatus() == Status.READY ? new ArrayList<>(Lists.transform(t.getRows().asList(), d::get))
				: ImmutableList.of(d.getStatus() + ": " + d.getErrorMessage());
	}

	@Test
	public void expressionColumn() throws Exception {
		Map<String, Object> data = ImmutableMap.of("x", new double[] { 1, 2, 3 });
		// x*2 over 1, 2, 3 gives 2, 4, 6.
		assertEquals(ImmutableList.of(2.0, 4.0, 6.0), derive(data, new ExpressionWorker(), (t, w) -> w.setExpression("x*2")));
		ExpressionWorker redefining = new ExpressionWorker();
		// Assigning to x, which already names a column, fails. The same message is also available
		// from the worker through obtainError.
		assertEquals(ImmutableList.of("ERROR: Cannot define a variable with name x"),
				derive(data, redefining, (t, w) -> w.setExpression("x = 1; x*2")));
		assertEquals("Cannot define a variable with name x", redefining.obtainError());
		// Column d refers to bad, whose own expression fails. So d reports the failure of the
		// column it depends on rather than an error of its own.
		assertEquals(ImmutableList.of("ERROR: Column bad has an error"), derive(data, new ExpressionWorker(), (t, w) -> {
			ExpressionWorker bad = new ExpressionWorker();
			t.addDerivedColumn(Double.class, "bad").setWorker(bad);
			bad.setExpression("x = 1; x*2");
			w.setExpression("bad + 1");
		}));
	}

	@Test
	public void failedExpressionKeepsTheLastParsedOne() throws Exception {
		ITableDynamic t = Tables.createDynamic(ImmutableMap.of("x", new double[] { 1, 2, 3 }));
		ExpressionWorker w = new ExpressionWorker();
		t.addDerivedColumn(Double.class, "d").setWorker(w);
		w.setExpression("x*2");
		// The second expression names an unknown column and is rejected. The direct call below
		// still computes with x*2, so a failed setExpression leaves the previous expression in
		// place.
		w.setExpression("z+1");
		assertEquals("Cannot find column z", w.obtainError());
		IColumnData<Double> values = w.call();
		assertEquals(ImmutableList.of(2.0, 4.0, 6.0), Lists.transform(t.getRows().asList(), values::get));
	}

	@Test
	public void updateFailingWithoutMessageIsAnError() throws Exception {
		// doUpdate throws an exception without a message. The expected error text is then the
		// exception's class name.
		ComputedWorker failing = new ComputedWorker() {
			@Override
			protected void doUpdate() {
				throw new NullPointerException();
			}

			@Override
			public IColumnData<Double> call() {
				return null;
			}

			@Override
			public void write(ICmdPacker writer) {
			}

			@Override
			public void read(ICmdUnpacker reader) {
			}
		};
		assertEquals(ImmutableList.of("ERROR: java.lang.NullPointerException"), derive(ImmutableMap.of("x", new double[] { 1 }), failing, (t, w) -> {}));
	}

	/** Two blobs of 3 x 3 points, from (1, 1) and from (10, 10) in steps of 0.1, and a row holding NaN. */
	private static final Map<String, Object> BLOBS = blobs();

	private static Map<String, Object> blobs() {
		double[] x = new double[19], y = new double[19];
		for (int i = 0; i < 18; i++) {
			// i % 3 steps x and i / 3 % 3 steps y. So i = 0..8 fills the grid from (1, 1) and i =
			// 9..17 the grid from (10, 10). For example, i = 14 gives (10.2, 10.1).
			x[i] = (i < 9 ? 1 : 10) + 0.1 * (i % 3);
			y[i] = (i < 9 ? 1 : 10) + 0.1 * (i / 3 % 3);
		}
		// Row 19 has no x, so it must come out without a cluster id.
		x[18] = NaN;
		y[18] = 1;
		return ImmutableMap.of("x", x, "y", y);
	}

	private static void assertTwoBlobs(String what, ClusterAlgorithmProperties properties) throws InterruptedException {
		List<Object> ids = derive(BLOBS, new ClusterWorker(), (t, w) -> {
			w.setView(ViewUtils.getView(t));
			w.setInputs(ImmutableList.of(t.getColumn("x"), t.getColumn("y")));
			w.setProperties(properties);
		});
		// Rows 1 and 10 stand for the two blobs. Their ids must be 1 and 2 in either order,
		// because which blob gets which number is not fixed.
		Object a = ids.get(0), b = ids.get(9);
		assertEquals(what, Sets.newHashSet(1.0, 2.0), Sets.newHashSet(a, b));
		// Every row of a blob shares its representative's id, and the NaN row gives null.
		assertEquals(what, Lists.newArrayList(Iterables.concat(Collections.nCopies(9, a), Collections.nCopies(9, b), Arrays.asList((Object) null))), ids);
	}

	@Test
	public void clusterColumns() throws Exception {
		KMeansPPClusterAlgorithmProperties kMeans = new KMeansPPClusterAlgorithmProperties();
		kMeans.setnClusters(2);
		// k-means++ must separate the blobs under every distance kind, and then under every
		// scaling kind with Euclidean distance.
		for (ClusterDistance.KIND distance : ClusterDistance.KIND.values()) {
			kMeans.setDistance(distance);
			assertTwoBlobs(distance.name(), kMeans);
		}
		kMeans.setDistance(ClusterDistance.KIND.Euclidean);
		for (ClusterScaling.KIND scaling : ClusterScaling.KIND.values()) {
			kMeans.setScaling(scaling);
			assertTwoBlobs(scaling.name(), kMeans);
		}
		FuzzyKMeansClusterAlgorithmProperties fuzzy = new FuzzyKMeansClusterAlgorithmProperties();
		fuzzy.setnClusters(2);
		assertTwoBlobs("fuzzy", fuzzy);
		DBSCANClusterAlgorithmProperties dbscan = new DBSCANClusterAlgorithmProperties();
		// An epsilon of 0.5 links neighbours 0.1 apart within a blob, but it cannot span the gap
		// of more than 8 between the blobs.
		dbscan.setEpsilon(0.5);
		dbscan.setMinPnts(2);
		assertTwoBlobs("DBSCAN", dbscan);
		// With no properties set, the worker reports that no algorithm is set.
		assertEquals(ImmutableList.of("ERROR: Algorithm not set"), derive(BLOBS, new ClusterWorker(), (t, w) -> {}));
	}

	@Test
	public void varianceScalingOfAConstantColumn() throws Exception {
		KMeansPPClusterAlgorithmProperties kMeans = new KMeansPPClusterAlgorithmProperties();
		kMeans.setnClusters(2);
		kMeans.setScaling(ClusterScaling.KIND.Variance);
		// y is constant, so its variance is zero. Variance scaling must cope with that, and the
		// clustering must still split x into its two groups of three.
		List<Object> ids = derive(ImmutableMap.of("x", new double[] { 1, 1.1, 1.2, 10, 10.1, 10.2 }, "y", new double[] { 1, 1, 1, 1, 1, 1 }),
				new ClusterWorker(), (t, w) -> {
					w.setView(ViewUtils.getView(t));
					w.setInputs(ImmutableList.of(t.getColumn("x"), t.getColumn("y")));
					w.setProperties(kMeans);
				});
		Object a = ids.get(0), b = ids.get(3);
		assertEquals(Sets.newHashSet(1.0, 2.0), Sets.newHashSet(a, b));
		assertEquals(ImmutableList.of(a, a, a, b, b, b), ids);
	}

	private static IRegressionAlgorithmProperties properties(String algorithm) {
		// Default properties for the named algorithm, built through its factory.
		return new RegressionAlgorithm.RegressionAlgorithmProperties.Factory(algorithm).newRegressionProperties();
	}

	/** The values fitted to the points (x[i], y[i]). */
	private static List<Object> fit(IRegressionAlgorithmProperties properties, double[] x, double[] y) throws InterruptedException {
		// x is the only input and y holds the values to fit.
		return derive(ImmutableMap.of("x", x, "y", y), new RegressionWorker(), (t, w) -> {
			w.setView(ViewUtils.getView(t));
			w.setInputs(ImmutableList.of(t.getColumn("x")));
			w.setValues(t.getColumn("y"));
			w.setProperties(properties);
		});
	}

	/** Fits y = f(x) at x = 1..5, the last y being NaN, and compares with the expected values. */
	private static void assertFit(String algorithm, DoubleUnaryOperator f, double... expected) throws InterruptedException {
		double[] x = { 1, 2, 3, 4, 5 };
		double[] y = DoubleStream.of(x).map(f).toArray();
		y[4] = NaN;
		// With no expected values given, the fit must reproduce y exactly, including NaN for row
		// 5, whose y is missing. Doubles.toArray would fail on a null value here.
		assertArrayEquals(algorithm, expected.length > 0 ? expected : y, Doubles.toArray((List) fit(properties(algorithm), x, y)), 1e-9);
	}

	@Test
	public void regressionColumns() throws Exception {
		assertFit(RegressionAlgorithm.LINEAR, x -> 2 * x + 1);
		assertFit(RegressionAlgorithm.POLYNOMIAL, x -> 2 * x + 1);
		assertFit(RegressionAlgorithm.QUADRATIC, x -> x * x + 1);
		assertFit(RegressionAlgorithm.EXPONENTIAL, x -> 2 * Math.exp(x / 2));
		assertFit(RegressionAlgorithm.LOGARITMIC, x -> 3 * Math.log(x) + 1);
		// For y = 3, 5, 7, 9 the expected values are 3, 4, 6, 8. The first value is kept, and each
		// later one is the mean of it and the one before, for example (5 + 7) / 2 = 6.
		assertFit(RegressionAlgorithm.MOVAVERAGE, x -> 2 * x + 1, 3, 4, 6, 8, NaN);
		IRegressionAlgorithmProperties quadratic = properties(RegressionAlgorithm.QUADRATIC);
		// Only one of the two points is usable, which is too few for a quadratic. Both rows give
		// null and the statistics text says why.
		assertEquals(Arrays.asList(null, null), fit(quadratic, new double[] { 1, 2 }, new double[] { 2, NaN }));
		assertEquals("Not enough sample points to evaluate regression", quadratic.getStatistics().getStatisticsText());
	}

	@Test
	public void failingWorkerPutsItsDependentsInError() throws Exception {
		// The latch holds the failing call until d's expression refers to bad, so bad fails only
		// after d depends on it.
		CountDownLatch go = new CountDownLatch(1);
		IDerivedColumn.Worker<Double> failing = new IDerivedColumn.Worker<Double>() {
			@Override
			public IColumnData<Double> call() throws Exception {
				go.await();
				throw new IllegalStateException("broken");
			}

			@Override
			protected void doUpdate() {
			}

			@Override
			public Iterable<?> getDependencies() {
				return ImmutableList.of();
			}

			@Override
			public void write(ICmdPacker packer) {
			}

			@Override
			public void read(ICmdUnpacker cmd) {
			}
		};
		// d must report bad's failure as its own error.
		assertEquals(ImmutableList.of("ERROR: Column bad has an error"),
				derive(ImmutableMap.of("x", new double[] { 1 }), new ExpressionWorker(), (t, w) -> {
					t.addDerivedColumn(Double.class, "bad").setWorker(failing);
					w.setExpression("bad + 1");
					go.countDown();
				}));
	}
}
