/*
 * Registers the engineering recipe type as a single anonymous RecipeType instance.
 */
package net.lanriren.ancientwarfare.core.neoforge.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;

public final class NeoForgeRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> REGISTER = DeferredRegister.create(Registries.f_256954_, "ancientwarfare");

    /**
     * Recipe types are told apart by instance identity, so ENGINEERING.get() is the value to use
     * wherever this type is checked; toString returns the full id written by hand, which has to be
     * kept equal to the namespace plus "engineering" if either changes.
     */
    public static final RegistryObject<RecipeType<EngineeringRecipe>> ENGINEERING = REGISTER.register("engineering", () -> new RecipeType<>() {
        @Override
        public String toString() {
            return "ancientwarfare:engineering";
        }
    });

    private NeoForgeRecipeTypes() {}
}
