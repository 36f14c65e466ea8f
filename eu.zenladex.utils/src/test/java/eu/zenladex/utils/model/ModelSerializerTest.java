/*
 * Reflects over small model classes with a nested read-only child to check flattened conversion
 * and restore, walks dependency graphs for cycles, and checks reference counting and validation
 * status helpers.
 */
package eu.zenladex.utils.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import eu.zenladex.utils.Tarjan;
import eu.zenladex.utils.model.IValidationProvider.ValidationStatus;

import java.util.Map;

import org.junit.Test;

/**
 * Model reflection, dependency cycles, reference tracking and validation statuses.
 */
public class ModelSerializerTest {

	public static class Size extends ModelObject {
		private int width = 2;
		public int getWidth() { return width; }
		public void setWidth(int width) { this.width = width; }
	}

	/**
	 * size has only a getter, so its properties show up flattened under the "size." prefix;
	 * getArea has no setter.
	 */
	public static class Box extends ModelObject {
		private String name = "box";
		private final Size size = new Size();
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public Size getSize() { return size; }
		/** read-only: not a property */
		public int getArea() { return size.width * size.width; }
	}

	/**
	 * dependsOn may return objects that are not nodes.
	 */
	static class Node implements IObjectWithDependencies {
		final String name;
		Iterable<?> deps = ImmutableList.of();
		Node(String name) { this.name = name; }
		public Iterable<?> dependsOn() { return deps; }
	}

	@Test
	public void convertsRestoresAndFindsCycles() {
		ModelSerializer serializer = new ModelSerializer();
		Box box = new Box();
		Map<String, Object> data = serializer.convert(box);
		// area is left out because it is read-only.
		assertEquals(ImmutableMap.of("name", "box", "size.width", 2), data);

		Box other = new Box();
		serializer.restore(other, ImmutableMap.of("name", "crate", "size.width", 5));
		assertEquals("crate", other.getName());
		// Restore reaches width through getSize, and the read-only area is still readable by name:
		// 5 times 5 gives 25.
		assertEquals(25, ModelObjectAnalyzer.getValue(other, "area"));

		Node a = new Node("a"), b = new Node("b"), c = new Node("c");
		a.deps = ImmutableList.of(b, "not a node");
		b.deps = ImmutableList.of(a);
		c.deps = ImmutableList.of(a);
		// a and b depend on each other; the String is skipped, and the cycle is named through the
		// given function.
		assertEquals(ImmutableList.of("a -> b"), ModelUtils.checkCircularDependencies(a, n -> ((Node) n).name));
		// c reaches the a-b cycle but is not on it, and the test expects nothing reported from it.
		assertTrue(ModelUtils.checkCircularDependencies(c).isEmpty());
		// The map gives b no dependencies, which breaks the cycle.
		assertTrue(ModelUtils.checkCircularDependencies(a, ImmutableMap.<IObjectWithDependencies, Iterable<?>>of(b, ImmutableList.of())).isEmpty());
		// A self-loop on 1 forms one component holding 1.
		assertEquals(ImmutableList.of(ImmutableList.of(1)), Tarjan.execute(1, n -> ImmutableList.of(n)));

		ReferenceTracker tracker = new ReferenceTracker();
		tracker.addReferent(box);
		assertTrue(tracker.hasReferences());
		tracker.removeReferent(box);
		assertFalse(tracker.hasReferences());

		// With false, createError returns null rather than a status.
		assertNull(ValidationStatus.createError(false, box, "no"));
		ValidationStatus warning = ValidationStatus.createWarning(box, "careful");
		assertTrue(warning.isWarning() && warning.toString().startsWith("WARNING careful ("));
	}

	@Test
	public void readOnlyGettersAreNotProperties() {
		// The class analyzer lists only name, while the instance-based property types add the
		// nested size.width.
		assertEquals(ImmutableMap.of("name", String.class), new ModelObjectAnalyzer(Box.class).getProperties());
		assertEquals(ImmutableMap.of("name", String.class, "size.width", int.class),
				new ModelSerializer().getPropertyType(new Box()));
	}
}
