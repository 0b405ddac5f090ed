package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1792;
import net.minecraft.class_1826;
import net.minecraft.class_2487;

/**
 * Spawn-egg item whose entity type comes from a supplier instead of a fixed
 * type passed to the vanilla spawn-egg constructor.
 */
public class ForgeSpawnEggItem extends class_1826 {

    private final Supplier<? extends class_1299<? extends class_1308>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends class_1299<? extends class_1308>> type, int background, int highlight, class_1792.class_1793 properties) {
        // The superclass is given null as its fixed type; the real type comes from the supplier
        // each time method_8015 is called.
        super(null, background, highlight, properties);
        this.typeSupplier = type;
    }

    @Override
    public class_1299<?> method_8015(class_2487 tag) {
        // The tag is ignored, and the supplier is asked again on every call rather than cached.
        return typeSupplier.get();
    }
}
