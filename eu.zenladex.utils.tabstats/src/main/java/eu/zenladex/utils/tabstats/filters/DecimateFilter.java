/*
 * Thins the rows passed to process in one of two modes: every step-th row from a start index, or a
 * fixed number of rows picked by a seeded random generator and kept in their original order. The
 * properties fire change events for the editor. validate checks only the fields of the active
 * mode, and process does nothing while any error is reported. write and read store all five
 * settings, and copyPredicate gives the same settings to a new filter on another view.
 */
package eu.zenladex.utils.tabstats.filters;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.impl.TableUnpackerHelper;

import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * This is the filter used on the table statistics for filtering some of the samples
 */
public class DecimateFilter extends TableFilter implements IValidationProvider {

	/**
	 * Class name used for serialization
	 */
	static final String serializedClassName = "eu.zenladex.tables.DecimateFilter";

	/**
	 * Factory
	 */
	public static class Factory implements TableFilter.Factory {
		@Override
		public TableFilter create(IView view) {
			return new DecimateFilter(view);
		}
	}

	/**
	 * Data for serialization and GUI Editor
	 */	
	private boolean random;
	/**
	 * step and begin are used only when random is false.
	 */
	private Integer step;
	private Integer begin;
	/**
	 * seed and size are used only when random is true.
	 */
	private Integer seed;
	private Integer size;

	/**
	 * Constructor
	 */
	private DecimateFilter() {
	}

	/**
	 * Constructor
	 */
	public DecimateFilter(IView view) {
		// The defaults select step mode with step 1 from index 0, which keeps every row; seed 1000
		// and size 100 are ready for random mode.
		this(view, false, 1, 0, 1000, 100);
	}
	
	/**
	 * Constructor
	 */
	public DecimateFilter(IView view, boolean random, Integer step, Integer begin, Integer seed, Integer size) {
		super(view);
		this.random = random;
		this.step = step;
		this.begin = begin;
		this.seed = seed;
		this.size = size;
	}	

	public boolean isRandom() {
		return random;
	}

	public void setRandom(boolean random) {
		// Boxed so the old and new values are passed as objects.
		Boolean oldRandom = this.random;
		this.random = random;
		firePropertyChange("random", oldRandom, random);
	}

	public Integer getStep() {
		return step;
	}

	public void setStep(Integer step) {
		Integer oldStep = this.step;
		this.step = step;
		firePropertyChange("step", oldStep, step);
	}

	public Integer getBegin() {
		return begin;
	}

	public void setBegin(Integer begin) {
		Integer oldBegin = this.begin;
		this.begin = begin;
		firePropertyChange("begin", oldBegin, begin);
	}

	public Integer getSeed() {
		return seed;
	}

	public void setSeed(Integer seed) {
		Integer oldSeed = this.seed;
		this.seed = seed;
		firePropertyChange("seed", oldSeed, seed);
	}

	public Integer getSize() {
		return size;
	}

	public void setSize(Integer size) {
		Integer oldSize = this.size;
		this.size = size;
		firePropertyChange("size", oldSize, size);
	}

	@Override
	public void process(List<Row> rows) {
		// Invalid settings leave the list unchanged.
		if (validate().iterator().hasNext()) return;
		if (random) randomDecimate(rows);
		else stepDecimate(rows);
	}

	private void stepDecimate(List<Row> rows) {
		Integer sz = rows.size();
		List<Row> outs = Lists.newArrayList();
		// begin is the 0-based index of the first row kept, as the editor stores it. For example,
		// step 3 and begin 0 keep indices 0, 3, 6 and so on, while begin 1 keeps 1, 4, 7.
		for (int i = begin; i < sz ; i += step) outs.add(rows.get(i));
		
		// The list is rewritten in place, so it must be mutable. A begin at or past the row count
		// empties it; for example, 10 rows with begin 12 keep nothing.
		rows.clear();
		rows.addAll(outs);
	}
	
	private void randomDecimate(List<Row> rows) {
		// A fixed seed picks the same rows on each run over the same number of rows.
		Random randomiser = new Random();
		randomiser.setSeed(seed);
		
		// The size is capped at the row count; a size of 0 empties the list.
		int lclSize = size < rows.size() ? size : rows.size();
		// The tree set discards repeated draws, so the loop continues until there are enough
		// distinct indices. It iterates in ascending order, which keeps the original row order:
		// for 5 rows and size 3, draws 4, 1, 4, 0 give {0, 1, 4}.
		Set<Integer> indexes = Sets.newTreeSet();
		while (indexes.size() < lclSize) indexes.add(randomiser.nextInt(rows.size()));
		List<Row> outs = Lists.newArrayList();
		for (Integer indx : indexes) outs.add(rows.get(indx));
		
		rows.clear();
		rows.addAll(outs);
	}
	

	@Override
	public Iterable<ValidationStatus> validate() {
		// Random mode needs a seed and size of at least 0; step mode needs a step of at least 1
		// and a begin of at least 0.
		return JavaUtils.notNull(			 
			ValidationStatus.createError(random && ((seed == null) || (seed < 0)), this, "'seed' is not set or is not valid"),
			ValidationStatus.createError(random && ((size == null) || (size < 0)), this, "'size' is not set or is not valid"),

			ValidationStatus.createError(!random && ((step == null) || (step < 1)), this, "'step' is not set or is not valid"),
			ValidationStatus.createError(!random && ((begin == null) || (begin < 0)), this, "'first' is not set or is not valid")
		);
	}

	@Override
	public ImmutableSet<IColumn<?>> dependsOn() {
		return ImmutableSet.of();
	}	
	
	@Override
	public String toDescription() {
		if (random) return "Random decimate to " + size + " rows (random seed: " + seed + ")";
		else return "Decimate with step " + step + " (first line " + (begin == null ? null : begin + 1) + ")";
	}

	@Override
	public void write(ICmdPacker writer) throws SerializeException {
		// The fields of both modes are written; a null one is left out and so reads back as null.
		writer.add("randomise", random);
		if (seed != null) writer.add("randomSeed", seed.intValue());
		if (size != null) writer.add("randomSize", size.intValue());

		if (step != null) writer.add("linearStep", step.intValue());
		if (begin != null) writer.add("linearFirst", begin.intValue());
	}

	@Override
	public void read(ICmdUnpacker reader, TableUnpackerHelper helper) throws SerializeException {
		random = reader.getPrimitive("randomise");
		seed = reader.getPrimitive("randomSeed");
		size = reader.getPrimitive("randomSize");
		step = reader.getPrimitive("linearStep");
		begin = reader.getPrimitive("linearFirst");
	}

	@Override
	public TableFilter copyPredicate(IView target) {
		// The new filter is bound to the target view with the same five settings.
		return new DecimateFilter(target, random, step, begin, seed, size);
	}

}
