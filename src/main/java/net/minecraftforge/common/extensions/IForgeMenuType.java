package net.minecraftforge.common.extensions;

import net.fabricmc.fabric.api.screenhandler.v1.ExtendedScreenHandlerType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.inventory.MenuType;

/**
 * Fabric replacement for Forge's {@code IForgeMenuType}. Menu types are built as
 * Fabric API extended screen handler types, whose client-side factory receives
 * the extra data buffer sent by the server when the menu is opened.
 */
public final class IForgeMenuType {
	private IForgeMenuType() {}

	public static <T extends AbstractContainerMenu> MenuType<T> create(Factory<T> factory) {
		// factory::create adapts the three-argument Factory to the Fabric factory interface, so
		// extraData reaches the client-side constructor. The cast to MenuType holds because
		// ExtendedScreenHandlerType is a subtype of it.
		return (MenuType<T>) new ExtendedScreenHandlerType<>(factory::create);
	}

	@FunctionalInterface
	public interface Factory<T extends AbstractContainerMenu> {
		/**
		 * Create the menu on the client when the server opens one.
		 */
		T create(int containerId, Inventory playerInventory, FriendlyByteBuf extraData);
	}
}
