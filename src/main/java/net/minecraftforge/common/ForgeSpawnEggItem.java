package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.nbt.CompoundTag;

/**
 * Spawn-egg item whose entity type comes from a supplier instead of a fixed
 * type passed to the vanilla spawn-egg constructor.
 */
public class ForgeSpawnEggItem extends SpawnEggItem {

    private final Supplier<? extends EntityType<? extends Mob>> typeSupplier;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight, Item.Properties properties) {
        // The superclass is given null as its fixed type; the real type comes from the supplier
        // each time m_43228_ is called.
        super(null, background, highlight, properties);
        this.typeSupplier = type;
    }

    @Override
    public EntityType<?> m_43228_(CompoundTag tag) {
        // The tag is ignored, and the supplier is asked again on every call rather than cached.
        return typeSupplier.get();
    }
}
