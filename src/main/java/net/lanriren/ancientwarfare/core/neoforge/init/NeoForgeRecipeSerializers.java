/*
 * Registers the two recipe serializers under "ancientwarfare" through a DeferredRegister, so each
 * is created only when the registry event runs after REGISTER has been attached to the mod event
 * bus.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeSerializer;
import net.lanriren.ancientwarfare.core.crafting.OrderCopyingRecipe;

public final class NeoForgeRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> REGISTER = DeferredRegister.create(Registries.f_256764_, "ancientwarfare");

    /**
     * SimpleCraftingRecipeSerializer wraps the OrderCopyingRecipe constructor, so that constructor
     * reference has to fit the serializer's factory interface; this recipe carries no data beyond
     * what that serializer reads and writes itself.
     */
    public static final RegistryObject<RecipeSerializer<OrderCopyingRecipe>> ORDER_COPYING = REGISTER.register("order_copying",
            () -> new SimpleCraftingRecipeSerializer<>(OrderCopyingRecipe::new));
    /**
     * The constructor reference is itself the supplier, so one EngineeringRecipeSerializer is
     * built with no arguments at registration time.
     */
    public static final RegistryObject<RecipeSerializer<EngineeringRecipe>> ENGINEERING = REGISTER.register("engineering", EngineeringRecipeSerializer::new);

    private NeoForgeRecipeSerializers() {}
}
