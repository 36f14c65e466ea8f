/*
 * Uses real Eclipse context, model and adapter classes without a running platform: lookups fail
 * before the application context is set, then the test checks objects stored by type and by name,
 * a command in an application model, lazy creators placed in the parent context, and adaptation
 * through IAdaptable and a registered factory.
 */
package eu.zenladex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.Lists;

import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import java.lang.reflect.Proxy;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MCommandsFactory;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.junit.Test;

/**
 * With real Eclipse classes: application context, E4 commands, context creators, adapters.
 */
public class PlatformHelpersTest {

	/**
	 * The only type the adapter factory is registered for.
	 */
	static class Foo {}

	/**
	 * Mutable holder, so the anonymous creator can count its calls.
	 */
	static class Counter {
		int created;
	}

	@Test
	public void contextObjectsCommandsAndCreators() throws Exception {
		// No context has been set yet, so lookups by type and by name throw.
		assertThrows(ObjectNotFoundException.class, () -> ApplicationContextUtil.getContextObject(String.class));
		assertThrows(ObjectNotFoundException.class, () -> ApplicationContextUtil.getContextObject("k", String.class));

		// Context functions live above the application context, as the platform's OSGi context does.
		IEclipseContext root = EclipseContextFactory.create();
		IEclipseContext ctx = root.createChild();
		// Later ApplicationContextUtil calls read and write this child, not the root that holds
		// the creators.
		ApplicationContextUtil.init(ctx);
		ApplicationContextUtil.setContextObject(String.class, "s");
		ApplicationContextUtil.setNamedContextObject("k", 5);
		assertEquals("s", ApplicationContextUtil.getContextObject(String.class));
		assertEquals(Integer.valueOf(5), ApplicationContextUtil.getContextObject("k", Integer.class));

		MApplication app = MApplicationFactory.INSTANCE.createApplication();
		app.setContext(ctx);
		MCommand command = MCommandsFactory.INSTANCE.createCommand();
		command.setElementId("my.command");
		app.getCommands().add(command);
		ctx.set(MApplication.class, app);
		// Outside a running platform there is no OSGi EventAdmin behind an IEventBroker; the model
		// service only subscribes to one, so a broker that accepts nothing is enough here. It also
		// reads an extension registry: an empty standalone one.
		ctx.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, null, null));
		// Every call on this broker returns false.
		ctx.set(IEventBroker.class, (IEventBroker) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEventBroker.class }, (proxy, method, args) -> false));
		// Built after the registry and broker are in ctx, so the model service finds them there.
		ctx.set(EModelService.class, new ModelServiceImpl(ctx));
		// The command is found by its element id in the application's command list.
		assertSame(command, E4Utils.getCommand("my.command").get());
		assertFalse(E4Utils.commandExists("other.command"));

		Counter counter = new Counter();
		// Keyed by the class name in the root, so a by-type lookup from any descendant reaches
		// this creator.
		root.set(StringBuilder.class.getName(), new ApplicationContextClassSingletonCreator<StringBuilder>(StringBuilder.class) {
			@Override
			protected Optional<StringBuilder> createObject(IEclipseContext context) {
				counter.created++;
				return Optional.of(new StringBuilder());
			}
		});
		root.set("answer", new ApplicationContextNamedVariableCreator("answer") {
			@Override
			protected Optional<Object> createObject(IEclipseContext context) {
				return Optional.of(42);
			}
		});
		IEclipseContext child = ctx.createChild();
		StringBuilder single = child.get(StringBuilder.class);
		// Two separate children and ApplicationContextUtil all get one instance, and the counter
		// shows it was created only once.
		assertSame(single, ctx.createChild().get(StringBuilder.class));
		assertSame(single, ApplicationContextUtil.getContextObject(StringBuilder.class));
		assertEquals(1, counter.created);
		assertEquals(42, child.get("answer"));
		// getLocal looks only at ctx's own slots, so the value made for the child's lookup was
		// stored in the application context.
		assertEquals(42, ctx.getLocal("answer"));
	}

	@Test
	public void adaptsDirectlyThroughIAdaptableAndThroughTheAdapterManager() {
		IAdaptable adaptable = new IAdaptable() {
			@Override
			public <T> T getAdapter(Class<T> adapter) {
				// Answers CharSequence only, with a fixed string; any other type gets null.
				return adapter == CharSequence.class ? adapter.cast("adapted") : null;
			}
		};
		// Platform.getAdapterManager() is this manager once the platform runs.
		AdapterManager.getDefault().registerAdapters(new IAdapterFactory() {
			@Override
			public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
				// Every request gets the fixed string; the factory is registered for Foo only.
				return adapterType.cast("from factory");
			}

			@Override
			public Class<?>[] getAdapterList() {
				return new Class<?>[] { CharSequence.class };
			}
		}, Foo.class);
		// "direct" is already a CharSequence and passes as it is, the IAdaptable and the Foo
		// adapt, and the Double, with no adapter, drops out.
		assertEquals("[direct, adapted, from factory]", Stream.of("direct", adaptable, new Foo(), 1.0)
				.flatMap(AdaptersUtils.adapt(CharSequence.class)).collect(Collectors.toList()).toString());
		// The array form gives the same three results in the same order.
		assertEquals("[direct, adapted, from factory]",
				Lists.newArrayList(JavaUtils.adapt(new Object[] { "direct", adaptable, new Foo(), 1.0 }, CharSequence.class)).toString());
		// The single-object form returns an empty Optional when nothing adapts.
		assertFalse(AdaptersUtils.adapt(CharSequence.class, 1.0).isPresent());
	}
}
