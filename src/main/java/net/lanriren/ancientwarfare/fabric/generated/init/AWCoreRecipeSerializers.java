/*
 * Registers two recipe serializers under the "ancientwarfare" namespace through a DeferredRegister
 * created on the registry key f_256764_. One is a SimpleCraftingRecipeSerializer wrapped around a
 * recipe constructor, and the other comes from a dedicated serializer class. Each RegistryObject
 * can be resolved only after REGISTER has taken part in registration.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AWCoreRecipeSerializers {
    private AWCoreRecipeSerializers() {}

    public static final DeferredRegister<RecipeSerializer<?>> REGISTER = DeferredRegister.create(Registries.f_256764_, "ancientwarfare");

	/**
	 * SimpleCraftingRecipeSerializer receives the OrderCopyingRecipe constructor as its factory.
	 */
	public static final RegistryObject<RecipeSerializer<net.lanriren.ancientwarfare.core.crafting.OrderCopyingRecipe>> ORDER_COPYING =
			REGISTER.register("order_copying", () -> new SimpleCraftingRecipeSerializer<>(net.lanriren.ancientwarfare.core.crafting.OrderCopyingRecipe::new));
	/**
	 * The name "engineering" is the same as the recipe type's name in AWCoreRecipeTypes. The two
	 * live in separate registries, so sharing the name does not clash.
	 */
	public static final RegistryObject<RecipeSerializer<net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe>> ENGINEERING =
			REGISTER.register("engineering", net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeSerializer::new);
}
