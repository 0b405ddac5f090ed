package net.minecraftforge.common.extensions;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_2540;
import net.minecraft.class_3917;

/**
 * Fabric replacement for Forge's {@code IForgeMenuType}. Menu types are built as
 * Fabric API extended screen handler types, whose client-side factory receives
 * the extra data buffer sent by the server when the menu is opened.
 */
public final class IForgeMenuType {
	private IForgeMenuType() {}

	public static <T extends class_1703> class_3917<T> create(Factory<T> factory) {
		// factory::create adapts the three-argument Factory to the Fabric factory interface, so
		// extraData reaches the client-side constructor. The cast to class_3917 holds because
		// ExtendedScreenHandlerType is a subtype of it.
		return (class_3917<T>) new ExtendedScreenHandlerType<>(factory::create);
	}

	@FunctionalInterface
	public interface Factory<T extends class_1703> {
		/**
		 * Create the menu on the client when the server opens one.
		 */
		T create(int containerId, class_1661 playerInventory, class_2540 extraData);
	}
}
