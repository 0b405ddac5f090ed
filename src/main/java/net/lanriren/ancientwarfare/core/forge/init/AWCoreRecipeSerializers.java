/*
 * Registers the mod's two recipe serializers in a deferred register under the ancientwarfare
 * namespace. Order copying reuses the stock simple crafting serializer wrapped around the recipe's
 * constructor, while engineering recipes get their own serializer class. The matching engineering
 * recipe type lives in a separate register.
 */
package net.lanriren.ancientwarfare.core.forge.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.SimpleCraftingRecipeSerializer;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeSerializer;
import net.lanriren.ancientwarfare.core.crafting.OrderCopyingRecipe;

public final class AWCoreRecipeSerializers {
    public static final DeferredRegister<RecipeSerializer<?>> REGISTER = DeferredRegister.create(Registries.f_256764_, "ancientwarfare");

    /**
     * SimpleCraftingRecipeSerializer builds each recipe by calling OrderCopyingRecipe::new, so
     * that constructor must keep the shape the simple serializer supplies.
     */
    public static final RegistryObject<RecipeSerializer<OrderCopyingRecipe>> ORDER_COPYING = REGISTER.register("order_copying", () -> new SimpleCraftingRecipeSerializer<>(OrderCopyingRecipe::new));
    /**
     * EngineeringRecipeSerializer::new is itself the supplier, so one serializer instance is
     * created when the register fires.
     */
    public static final RegistryObject<RecipeSerializer<EngineeringRecipe>> ENGINEERING = REGISTER.register("engineering", EngineeringRecipeSerializer::new);

    /**
     * Private so the class is never instantiated; all of its state is in the static fields above.
     */
    private AWCoreRecipeSerializers() {
    }
}
