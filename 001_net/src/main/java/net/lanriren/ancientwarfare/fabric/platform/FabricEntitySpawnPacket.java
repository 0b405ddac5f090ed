package net.lanriren.ancientwarfare.fabric.platform;

import net.minecraft.class_1297;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2604;
import net.lanriren.ancientwarfare.core.common.platform.PlatformEntitySpawnPacket;

public final class FabricEntitySpawnPacket implements PlatformEntitySpawnPacket {
    @Override
    public class_2596<class_2602> create(class_1297 entity) {
        // A new packet is built from the entity alone, with no extra spawn data.
        return new class_2604(entity);
    }
}
