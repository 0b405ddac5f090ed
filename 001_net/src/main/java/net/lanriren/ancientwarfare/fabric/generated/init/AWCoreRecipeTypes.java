package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.class_3956;
import net.minecraft.class_7924;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

public final class AWCoreRecipeTypes {
    private AWCoreRecipeTypes() {}

    public static final DeferredRegister<class_3956<?>> REGISTER = DeferredRegister.create(class_7924.field_41217, "ancientwarfare");

	/**
	 * toString returns the full namespaced id of this entry. Renaming "engineering" or the
	 * namespace without editing this string makes the two disagree.
	 */
	public static final RegistryObject<class_3956<net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe>> ENGINEERING =
			REGISTER.register("engineering", () -> new class_3956<net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe>() {
				@Override
				public String toString() { return "ancientwarfare:engineering"; }
			});
}
