/*
 * Registers one recipe type, ancientwarfare:engineering, as an anonymous RecipeType. Its only
 * behavior is the text its toString returns.
 */
package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.core.registries.Registries;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AWCoreRecipeTypes {
    private AWCoreRecipeTypes() {}

    public static final DeferredRegister<RecipeType<?>> REGISTER = DeferredRegister.create(Registries.f_256954_, "ancientwarfare");

	public static final RegistryObject<RecipeType<net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe>> ENGINEERING =
			REGISTER.register("engineering", () -> new RecipeType<net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe>() {
				// Returns the full namespaced id as a hard-coded string. It has to be kept equal
				// to the registered name "engineering" under "ancientwarfare" if either one
				// changes.
				@Override
				public String toString() { return "ancientwarfare:engineering"; }
			});
}
