/*
 * Keeps a column whose values a worker computes on a background executor from other columns of the
 * same table, tracked through the states DIRTY, COMPUTING, READY, ERROR and DISABLED. Table and
 * view listeners turn data, column and view events into either updateWorker, which refreshes the
 * dependency set from the worker, or recompute, which clears the old state and then records an
 * error, waits for derived dependencies, or starts compute. The future's callback stores a result
 * or error only if it belongs to the running computation, then notifies table listeners on the UI
 * thread so dependent columns react in turn. All mutable state is guarded by one read-write lock,
 * and readers see values only while READY.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.Executors;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IColumnData;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITableListener;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableUtils;
import eu.zenladex.utils.tabdata.derived.ComputedWorker;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DerivedColumn<T> extends Column<T> implements IDisposable, IDerivedColumn<T> {

	private static final String ERROR_NOT_CONFIGURED = "Derived Column not configured";

	private final Table table;

	private final Class<T> kind;

	/**
	 * Columns the worker reads, refreshed in updateWorker; listeners test membership here to
	 * decide whether an event concerns this column.
	 */
	protected ImmutableSet<?> dependencies = ImmutableSet.of();

	/**
	 * Set only for a ComputedWorker; view events are ignored unless they name this exact view.
	 */
	protected IView dependencyView = null;

	protected IDerivedColumn.Worker<T> worker;

	private final Lock readLock;

	private final Lock writeLock;

	private Status status;

	private String errorMessage;

	/**
	 * While DIRTY, the derived dependencies that were not yet READY; the computation starts once
	 * this set empties.
	 */
	private Set<DerivedColumn<?>> waiting;

	private ListenableFuture<IColumnData<T>> future;

	/**
	 * Meaningful only while READY; recompute drops it on leaving READY.
	 */
	private IColumnData<T> currentValue;

	private final ITableListener tableListener;
	private final ITableListener viewListener;

	/**
	 * Holds the listener registrations so dispose can remove them together.
	 */
	protected final IDisposableChain chain;

	private final FutureCallback<IColumnData<T>> futureCallback;

	DerivedColumn(Table table, Class<T> kind) {
		super(kind);
		// One reentrant lock pair, so recompute and compute can run inside a caller that already
		// holds the write lock, as the listeners and updateWorker do.
		ReadWriteLock lock = new ReentrantReadWriteLock();
		this.readLock = lock.readLock();
		this.writeLock = lock.writeLock();

		this.status = Status.DIRTY;
		this.waiting = null;
		this.future = null;
		this.currentValue = null;

		tableListener = new ITableListener() {
			@Override
			public void tableUpdated(ITableUpdate event) {
				// A data change recomputes; an added or renamed column rebuilds the worker when this
				// column is in error, a deleted or renamed one when it is a dependency.
				IColumn<?> col = event.getCol();
				switch (event.getType()) {
				// Data updated
				case ITableUpdate.DATA_CHANGE:
					dataChange(col);
					break;

				case ITableUpdate.COLUMN_ADD:
					if (getStatus() == Status.ERROR) {
						updateWorker();
					}
					break;

				case ITableUpdate.COLUMN_DEL:
					if (dependencies.contains(col)) {
						updateWorker();
					}
					break;

				case ITableUpdate.COLUMN_RENAME:
					if (dependencies.contains(col) || getStatus() == Status.ERROR) {
						updateWorker();
					}
					break;
				}
			}

			// A null column is a forced update that recomputes regardless of dependencies.
			protected void dataChange(IColumn<?> col) {
				// force update
				if (col == null) {
					recompute();
				}
				else {
					// A column's own notifications never trigger it again.
					if (col == DerivedColumn.this) {
						return;
					}
					if (!dependencies.contains(col)) {
						return;
					}

					writeLock.lock();
					try {
						if (col instanceof DerivedColumn<?>) {
							DerivedColumn<?> dCol = (DerivedColumn<?>) col;
							// A derived dependency's status decides the reaction: an ERROR spreads
							// by recomputing unless this column is already in error; READY while
							// this column waits ticks it off; any other status recomputes, which
							// puts the dependency back into waiting.
							switch (dCol.getStatus()) {
							case ERROR:
								if (status != Status.ERROR) {
									recompute();
								}
								break;

							case READY:
								// Not DIRTY means this column was not waiting, so the dependency's
								// data itself changed. Example: waiting is {B} and B turns READY,
								// so B is removed, the set is empty and compute starts.
								if (status != Status.DIRTY) {
									recompute();
								}
								else {
									if (waiting.remove(dCol)) {
										if (waiting.isEmpty()) {
											compute();
										}
									}
								}
								break;

							default:
								recompute();
								break;
							}
						}
						else {
							recompute();
						}
					}
					finally {
						writeLock.unlock();
					}
				}
			};
		};

		this.viewListener = new ITableListener() {
			@Override
			public void tableUpdated(ITableUpdate event) {
				IView view = event.getView();
				switch (event.getType()) {
				// A deleted view rebuilds the worker and a changed view recomputes, but only for the
				// view this worker depends on.
				case ITableUpdate.VIEW_DEL:
					if (dependencyView == null || dependencyView != view) {
						break;
					}
					updateWorker();
					break;

				case ITableUpdate.VIEW_CHANGE:
					viewChange(view);
					break;
				}
			}

			protected void viewChange(IView view) {
				// force update
				if (dependencyView == null || dependencyView != view) {
					return;
				}

				recompute();

			};
		};

		this.chain = new IDisposableChain.Impl();

		this.futureCallback = new FutureCallback<IColumnData<T>>() {
			@Override
			public void onSuccess(IColumnData<T> result) {
				writeLock.lock();
				try {
					// A result from a worker that recompute overtook is dropped here.
					if (!isCurrentOutcome(result)) {
						return;
					}
					status = Status.READY;
					currentValue = result;
				}
				finally {
					writeLock.unlock();
				}
				// The notification is sent after the lock is released and runs on the UI thread.
				SwtUtils.asyncExec(() -> table.notifyListeners(TableUpdate.dataChange(DerivedColumn.this)));
			}

			@Override
			public void onFailure(Throwable t) {
				// interruzione
				if (t instanceof CancellationException) {
					// Cancellation comes from recompute cancelling the future, so it is not
					// reported as an error.
					writeLock.lock();
					status = Status.DIRTY;
					writeLock.unlock();
					return;
				}

				// Every other failure is reported, including one that turns out to be stale below.
				ErrorReport.report(t);

				writeLock.lock();
				try {
					if (!isCurrentOutcome(t)) {
						return;
					}
					status = Status.ERROR;
					errorMessage = t.getMessage();
				}
				finally {
					writeLock.unlock();
				}
				// As on success, so dependent columns and views hear of the error.
				SwtUtils.asyncExec(() -> table.notifyListeners(TableUpdate.dataChange(DerivedColumn.this)));
			}

		};

		this.table = table;
		this.kind = kind;
		this.recompute();
	}

	/**
	 * Whether the future the column computes has ended with this result or failure; the outcome of a
	 * worker that a recompute overtook is stale, even when the new computation has ended first.
	 */
	private boolean isCurrentOutcome(Object outcome) {
		// Without a running, finished future there is nothing current to match.
		if (status != Status.COMPUTING || !future.isDone()) {
			return false;
		}
		try {
			// Identity comparison: only the very object this future produced counts.
			return future.get() == outcome;
		}
		catch (ExecutionException e) {
			return e.getCause() == outcome;
		}
		catch (InterruptedException e) {
			return false;
		}
	}

	@Override
	public Class<T> getKind() {
		return kind;
	}

	@Override
	public Table getTable() {
		return table;
	}

	@Override
	public void recompute() {
		boolean sendUpdate = false;
		writeLock.lock();
		try {
			// reset dello status precedente
			switch (status) {
			case COMPUTING:
				// Cancelling with interruption makes this future's callback see a
				// CancellationException.
				future.cancel(true);
				future = null;
				break;

			case READY:
				currentValue = null;
				break;

			case DIRTY:
				waiting = null;
				break;

			case ERROR:
				errorMessage = null;
				break;
			}

			// compute
			if (worker == null) {
				sendUpdate = true;
				status = Status.ERROR;
				errorMessage = ERROR_NOT_CONFIGURED;
			}
			else {
				String error = worker.obtainError();
				// The worker's own error wins; otherwise the first derived dependency in ERROR
				// supplies the message, e.g. "Column A has an error".
				for (DerivedColumn<?> c : Iterables.filter(dependencies, DerivedColumn.class)) {
					if (error == null && c.getStatus() == Status.ERROR) {
						error = "Column " + c.getName() + " has an error";
					}
				}
				if (error == null) {
					// Listeners are told only when leaving a state they could observe as a value
					// or an error; going from DIRTY or COMPUTING back to DIRTY sends nothing.
					sendUpdate = status == Status.ERROR || status == Status.READY;
					status = Status.DIRTY;
					waiting = Sets.newHashSet();
					// Only derived dependencies can be unready; plain columns never enter waiting.
					for (DerivedColumn<?> c : Iterables.filter(dependencies, DerivedColumn.class)) {
						if (c.getStatus() != Status.READY) {
							waiting.add(c);
						}
					}
					// Nothing to wait for, so the worker is submitted at once.
					if (waiting.isEmpty()) {
						compute();
					}
				}
				else {
					sendUpdate = true;
					status = Status.ERROR;
					errorMessage = error;
				}
			}
		}
		finally {
			writeLock.unlock();
		}

		if (sendUpdate) {
			table.notifyListeners(TableUpdate.dataChange(this));
		}
	}

	private void compute() {
		writeLock.lock();
		try {
			// With derived computation turned off in the table, the column parks in DISABLED until
			// a later recompute.
			if (table.isComputeDerivedColumns()) {
				status = Status.COMPUTING;
				// The worker is submitted as the task whose result becomes the column data; the
				// callback fires on completion or cancellation.
				future = Executors.getExecutorService().submit(worker);
				Futures.addCallback(future, futureCallback);
			}
			else {
				status = Status.DISABLED;
			}
		}
		finally {
			writeLock.unlock();
		}
	}

	@Override
	public Status getStatus() {
		readLock.lock();
		try {
			return status;
		}
		finally {
			readLock.unlock();
		}
	}

	@Override
	public String getErrorMessage() {
		readLock.lock();
		try {
			return errorMessage;
		}
		finally {
			readLock.unlock();
		}
	}

	@Override
	public Set<DerivedColumn<?>> getWaiting() {
		readLock.lock();
		try {
			return Collections.unmodifiableSet(waiting);
		}
		finally {
			readLock.unlock();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setWorker(IDerivedColumn.Worker<T> worker) {
		writeLock.lock();
		try {
			this.worker = worker;
			if (worker != null) {
				// The worker learns its column before listeners are registered and before
				// updateWorker asks it for dependencies.
				worker.setColumn(this);
				registerListeners(worker);
			}
			updateWorker();
		}
		finally {
			writeLock.unlock();
		}
	}

	private void registerListeners(IDerivedColumn.Worker<T> worker) {
		// The table listener is always registered; the view listener only for a ComputedWorker,
		// the only worker that can carry a dependency view.
		TableUtils.addListener(table, tableListener, chain);
		if (worker instanceof ComputedWorker) {
			TableUtils.addListener(table, viewListener, chain);
		}
	}

	@Override
	public IDerivedColumn.Worker<T> getWorker() {
		return worker;
	}

	@Override
	public void updateWorker() {
		boolean sendUpdate = false;
		writeLock.lock();
		try {
			if (worker == null) {
				if (status != Status.ERROR) {
					sendUpdate = true;
				}
				status = Status.ERROR;
				errorMessage = ERROR_NOT_CONFIGURED;
				dependencies = ImmutableSet.of();
				dependencyView = null;
			}
			else {
				// The worker refreshes itself before its dependencies and error are read.
				worker.update();
				dependencies = ImmutableSet.copyOf(worker.getDependencies());
				if (worker instanceof ComputedWorker) {
					dependencyView = ((ComputedWorker) worker).getDependecyView();
				}
				String error = worker.obtainError();
				if (error == null) {
					// recompute sends its own notification when needed, so sendUpdate stays false
					// on this path.
					recompute();
				}
				else {
					if (status != Status.ERROR) {
						sendUpdate = true;
					}
					status = Status.ERROR;
					errorMessage = error;
				}
			}
		}
		finally {
			writeLock.unlock();
		}

		if (sendUpdate) {
			table.notifyListeners(TableUpdate.dataChange(this));
		}
	}
	@Override
	public ImmutableSet<?> dependsOn() {
		return dependencies;
	}

	@Override
	public T get(Row row) {
		readLock.lock();
		try {
			// Readers get null unless the column is READY, including while a computation runs.
			if (this.status != Status.READY) {
				return null;
			}
			else {
				if (currentValue == null) {
					ErrorReport.report("currentValue null with status: " + status);
					return null;
				}
				else {
					return currentValue.get(row);
				}
			}
		}
		finally {
			readLock.unlock();
		}
	}

	@Override
	public T getMin() {
		readLock.lock();
		try {
			if (this.status != Status.READY) {
				return null;
			}
			else {
				if (currentValue == null) {
					ErrorReport.report("currentValue null with status: " + status);
					return null;
				}
				else {
					return currentValue.getMin();
				}
			}
		}
		finally {
			readLock.unlock();
		}
	}

	@Override
	public T getMax() {
		readLock.lock();
		try {
			if (this.status != Status.READY) {
				return null;
			}
			else {
				if (currentValue == null) {
					ErrorReport.report("currentValue null with status: " + status);
					return null;
				}
				else {
					return currentValue.getMax();
				}
			}
		}
		finally {
			readLock.unlock();
		}
	}

	@Override
	public void remove(Row row) {
		readLock.lock();
		try {
			if (this.status != Status.READY) {
				return;
			}
			else {
				if (currentValue == null) {
					ErrorReport.report("currentValue null with status: " + status);
				}
				else {
					// Removal changes the computed data in place, under the read lock.
					currentValue.remove(row);
				}
			}
		}
		finally {
			readLock.unlock();
		}
	}

	@Override
	public void set(Row row, T value) {
		// Derived values cannot be set; the call is reported with a stack trace and otherwise does
		// nothing.
		ErrorReport.reportWithStack("Operation not available");
	}

	@Override
	public void dispose() {
		// Removes the listeners registered through the chain.
		chain.dispose();
	}

	@Override
	protected void writeData(ICmdPacker writer) {
		super.writeData(writer);
		// Stored under the key "worker", which readData reads back.
		writer.add("worker", worker);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void readData(ICmdUnpacker reader) {
		super.readData(reader);
		// A restored column gets its worker and listeners but starts DISABLED, computing nothing
		// until a recompute or updateWorker.
		worker = (IDerivedColumn.Worker<T>) reader.getObject("worker");
		worker.setColumn(this);
		registerListeners(worker);
		status = Status.DISABLED;
	}

	@Override
	public String toString() {
		// Reads status without taking the lock.
		switch (status) {
		case READY:
			return getName() + "\n" + currentValue;
		case ERROR:
			return getName() + " (Error: " + errorMessage + ")";
		case DIRTY:
			return getName() + " (Dirty)";
		case DISABLED:
			return getName() + " (Disabled)";
		case COMPUTING:
			return getName() + " (Computing)";
		}
		ErrorReport.report("Unexpected status: " + status.toString());
		return getName() + "(" + status + ")";
	}
}
