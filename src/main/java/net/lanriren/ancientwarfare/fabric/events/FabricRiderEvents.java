package net.lanriren.ancientwarfare.fabric.events;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.lanriren.ancientwarfare.core.entity.DragonRiderController;
import net.lanriren.ancientwarfare.core.entity.HippocampusRiderController;
import net.lanriren.ancientwarfare.core.entity.HippogryphRiderController;

public final class FabricRiderEvents {
    private FabricRiderEvents() {
    }

    public static void register() {
        // After every server tick, each level from m_129785_ runs the dragon, hippogryph, then
        // hippocampus controller, in that order.
        ServerTickEvents.END_SERVER_TICK.register(server -> server.m_129785_().forEach(level -> {
            DragonRiderController.postServerTick(level);
            HippogryphRiderController.postServerTick(level);
            HippocampusRiderController.postServerTick(level);
        }));
    }
}
