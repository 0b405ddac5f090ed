/*
 * Registers a single recipe type, engineering, as an anonymous RecipeType whose only behaviour is
 * the name it prints.
 */
package net.lanriren.ancientwarfare.core.forge.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;
import net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe;

public final class AWCoreRecipeTypes {
    public static final DeferredRegister<RecipeType<?>> REGISTER = DeferredRegister.create(Registries.f_256954_, "ancientwarfare");

    public static final RegistryObject<RecipeType<EngineeringRecipe>> ENGINEERING = REGISTER.register("engineering", () -> new RecipeType<>() {
        @Override
        public String toString() {
            // This text is written by hand and must match the namespace and path of the
            // registration above; renaming either one means changing both so they stay equal.
            return "ancientwarfare:engineering";
        }
    });

    private AWCoreRecipeTypes() {
    }
}
