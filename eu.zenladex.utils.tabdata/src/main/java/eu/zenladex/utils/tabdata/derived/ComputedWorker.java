package eu.zenladex.utils.tabdata.derived;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.IView;

public abstract class ComputedWorker extends IDerivedColumn.Worker<Double> {

	protected Iterable<IColumn<?>> dependencies = ImmutableSet.of();

	protected IView dependecyView = null;

	/**
	 * {@inheritDoc}
	 * <p>
	 * The dependency view, if set, is listed before the column dependencies.
	 */
	@Override
	public Iterable<?> getDependencies() {
		// Without a dependency view, only the column dependencies are returned.
		if (dependecyView == null)
			return dependencies;
		else
			return Iterables.concat(ImmutableSet.of(dependecyView), dependencies);
	}

	/**
	 * @return the dependecyView
	 */
	public IView getDependecyView() {
		return dependecyView;
	}

}
