package net.minecraftforge.registries;

import java.util.function.Supplier;

/**
 * One deferred entry of a {@link DeferredRegister}. It keeps its name and supplier until
 * registerAll or resolveExisting hands it the registered value.
 */
public final class RegistryObject<T> implements Supplier<T> {
	private final String name;
	private final Supplier<? extends T> supplier;
	private T value;

	RegistryObject(String name, Supplier<? extends T> supplier) {
		this.name = name;
		this.supplier = supplier;
	}

	String name() {
		return name;
	}

	Supplier<? extends T> supplier() {
		return supplier;
	}

	void resolve(T value) {
		this.value = value;
	}

	/**
	 * Throws until the owning DeferredRegister has registered this entry.
	 */
	@Override
	public T get() {
		if (value == null) {
			throw new IllegalStateException("Registry object " + name + " is not registered yet");
		}
		return value;
	}

	public boolean isPresent() {
		return value != null;
	}
}
