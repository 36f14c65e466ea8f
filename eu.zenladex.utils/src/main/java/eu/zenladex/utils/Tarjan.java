/*
 * Finds the strongly connected components reachable from one start node, using a recursive
 * depth-first search over a graph given as an adjacency function on payloads. Each payload is
 * wrapped in a Node that is memoized per payload, so a revisit sees the same index and lowlink
 * state. Each finished component lists its payloads in pop order. Only components with more than
 * one node, or with a self loop, are kept.
 */
package eu.zenladex.utils;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * An implementation of the Tarjan algorithm to find strongly connected components
 * reachable from a node; only components with more than one node or with a
 * self loop are reported.
 */
public class Tarjan<T> {

	/**
	 * Caches one Node per equal payload. Without it, each adjacency call would create fresh
	 * unvisited nodes, and a cycle would recurse without end.
	 */
	private static final class NodeBuilder<T> implements com.google.common.base.Function<T, Node<T>> {
		@SuppressWarnings("cast")
		private final Map<T, Node<T>> map = Maps.newHashMap();

		@Override
		public Node<T> apply(T input) {
			Node<T> existing = map.get(input);
			if (existing != null)
				return existing;

			Node<T> newNode = new Node<>(input);
			map.put(input, newNode);
			return newNode;
		}
	}

	private static final class Node<T> {
		final T payload;
		/**
		 * -1 marks a node not yet visited. Visited nodes get 0, 1, 2, ... in discovery order.
		 */
		int lowlink = -1;
		int index = -1;

		public Node(T payload) {
			this.payload = payload;
		}

		public T getPayload() {
			return payload;
		}

		@Override
		public int hashCode() {
			return payload.hashCode();
		}

		@SuppressWarnings("unqualified-field-access")
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			return payload.equals(((Node<?>) obj).payload);
		}
	}

	public static <T> List<List<T>> execute(T node, Function<T, Iterable<? extends T>> adjacencyFunction) {
		final NodeBuilder<T> nodeBuilder = new NodeBuilder<>();

		Tarjan<T> tarjan = new Tarjan<>();
		tarjan.tarjan(nodeBuilder.apply(node), new Function<Node<T>, Iterable<Node<T>>>() {

			@Override
			public Iterable<Node<T>> apply(Node<T> source) {
				Iterable<? extends T> nodes = adjacencyFunction.apply(source.getPayload());
				if (nodes == null)
					return ImmutableSet.of();
				else
					return Iterables.transform(nodes, nodeBuilder);
			}
		});
		return tarjan.SCC;
	}

	private int index = 0;
	private final List<Node<T>> stack = Lists.newLinkedList();
	private final List<List<T>> SCC = Lists.newLinkedList();

	private void tarjan(Node<T> v, Function<Node<T>, Iterable<Node<T>>> graph) {
		v.index = index;
		v.lowlink = index;
		index++;
		// The stack's top is at index 0. A node stays on it until the root of its component pops
		// it.
		stack.add(0, v);

		boolean autoLoop = false;

		for (Node<T> to : graph.apply(v)) {
			if (to == null)
				continue;

			if (v == to) {
				// auto loop
				autoLoop = true;
				continue;
			}

			// On a tree edge, the search recurses and then inherits the child's lowlink. An edge
			// to a node still on the stack reaches into the current component. Edges to nodes
			// already popped lead to finished components and are ignored.
			if (to.index == -1) {
				tarjan(to, graph);
				v.lowlink = Math.min(v.lowlink, to.lowlink);
			} else if (stack.contains(to)) {
				// backward connection
				v.lowlink = Math.min(v.lowlink, to.index);
			}
		}

		// v roots a component, so nodes are popped down to and including v. For a→b→a started at
		// a: a gets index 0, b gets index 1, b sees a on the stack so b.lowlink becomes 0; a then
		// gets lowlink 0 and pops b and a, giving [b, a].
		if (v.lowlink == v.index) {
			List<T> component = Lists.newLinkedList();
			Node<T> n;

			do {
				n = stack.remove(0);
				component.add(n.getPayload());
			} while (n != v);

			// A lone node without a self edge is dropped.
			if (autoLoop || component.size() > 1)
				SCC.add(component);
		}
	}

}
