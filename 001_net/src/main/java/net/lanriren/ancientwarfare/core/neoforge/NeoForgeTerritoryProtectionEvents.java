package net.lanriren.ancientwarfare.core.neoforge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;

@Mod.EventBusSubscriber(modid = "ancientwarfare", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NeoForgeTerritoryProtectionEvents {
    private NeoForgeTerritoryProtectionEvents() {}

    // Halves mining speed inside protected territory.
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (!(event.getEntity().m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockPos pos = event.getPosition().orElse(event.getEntity().m_20183_());
        if (TerritoryProtectionData.get(level).isProtected(pos)) {
            event.setNewSpeed(event.getNewSpeed() * 0.5F);
        }
    }
}
