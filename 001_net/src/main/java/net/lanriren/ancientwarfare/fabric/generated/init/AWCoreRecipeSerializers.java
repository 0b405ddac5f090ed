package net.lanriren.ancientwarfare.fabric.generated.init;

import net.minecraft.class_1865;
import net.minecraft.class_1866;
import net.minecraft.class_7924;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * "engineering" is used both here and in AWCoreRecipeTypes, which is allowed because the two are
 * separate registries.
 */
public final class AWCoreRecipeSerializers {
    private AWCoreRecipeSerializers() {}

    public static final DeferredRegister<class_1865<?>> REGISTER = DeferredRegister.create(class_7924.field_41216, "ancientwarfare");

	/**
	 * class_1866 receives the OrderCopyingRecipe constructor as its factory.
	 */
	public static final RegistryObject<class_1865<net.lanriren.ancientwarfare.core.crafting.OrderCopyingRecipe>> ORDER_COPYING =
			REGISTER.register("order_copying", () -> new class_1866<>(net.lanriren.ancientwarfare.core.crafting.OrderCopyingRecipe::new));
	public static final RegistryObject<class_1865<net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipe>> ENGINEERING =
			REGISTER.register("engineering", net.lanriren.ancientwarfare.core.common.engineering.EngineeringRecipeSerializer::new);
}
