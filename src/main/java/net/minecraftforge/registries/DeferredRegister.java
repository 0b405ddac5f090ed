package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.resources.ResourceKey;

/**
 * Minimal DeferredRegister shim for ported Forge mod code. Entries are collected by
 * {@link #register(String, Supplier)}; {@link #registerAll()} then calls each supplier and
 * routes the produced value to its {@link RegistryObject} via {@code RegistryObject#resolve}.
 *
 * <p>The static factory accepts either a registry or a registry key.
 */
public final class DeferredRegister<T> {
	private final Registry<T> registry;
	private final String namespace;
	/**
	 * Entries are kept in the order they were registered, and both registerAll and resolveExisting
	 * walk them in that order.
	 */
	private final List<RegistryObject<? extends T>> entries = new ArrayList<>();

	private DeferredRegister(Registry<T> registry, String namespace) {
		this.registry = registry;
		this.namespace = namespace;
	}

	public static <T> DeferredRegister<T> create(Registry<T> registry, String namespace) {
		return new DeferredRegister<>(registry, namespace);
	}

	/**
	 * The registry is looked up once, when the DeferredRegister is created, not when entries are
	 * added or registered.
	 */
	public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> key, String namespace) {
		return new DeferredRegister<>(ForgeRegistries.registry(key), namespace);
	}

	public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
		// The supplier is stored, not called; nothing is built until registerAll runs.
		RegistryObject<I> obj = new RegistryObject<>(name, supplier);
		entries.add(obj);
		return obj;
	}

	/**
	 * Registers every deferred entry. If an entry already exists under the computed id, the
	 * existing value is resolved instead of registering a duplicate, and the registry is left
	 * untouched.
	 */
	public void registerAll() {
		for (RegistryObject<? extends T> entry : entries) {
			// The id is namespace plus entry name. For example, namespace "ancientwarfare" and
			// name "coin" give ancientwarfare:coin.
			ResourceLocation id = new ResourceLocation(namespace, entry.name());
			T resolved;
			// If the id is already present, the entry's supplier is never called. Calling
			// registerAll a second time therefore reuses the values registered the first time.
			if (registry.m_7804_(id)) {
				resolved = registry.m_7745_(id);
			} else {
				resolved = Registry.m_122965_(registry, id, entry.supplier().get());
			}
			((RegistryObject) entry).resolve(resolved);
		}
	}

	/**
	 * Resolves every deferred entry against existing values without ever adding a new
	 * registration. Each computed id must already be present; a missing id throws.
	 */
	public void resolveExisting() {
		for (RegistryObject<? extends T> entry : entries) {
			ResourceLocation id = new ResourceLocation(namespace, entry.name());
			if (!registry.m_7804_(id)) {
				throw new IllegalStateException(
					"Required existing Fabric registration is missing: " + id);
			}
			((RegistryObject) entry).resolve(registry.m_7745_(id));
		}
	}
}
