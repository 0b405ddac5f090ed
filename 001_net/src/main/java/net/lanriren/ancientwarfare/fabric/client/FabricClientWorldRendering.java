package net.lanriren.ancientwarfare.fabric.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_761;
import net.lanriren.ancientwarfare.core.common.worksite.BoundedArea;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.tile.AnimalFarmBlockEntity;

/**
 * After the translucent pass, draws outlines of BoundedArea block entities near the player and of
 * NPCs selected by a held baton.
 */
@Environment(EnvType.CLIENT)
public final class FabricClientWorldRendering {
    /**
     * A radius of 4 scans a 9 x 9 square, which is 81 chunks, centred on the player's chunk.
     */
    private static final int CHUNK_RADIUS = 4;

    private FabricClientWorldRendering() {
    }

    public static void register() {
        WorldRenderEvents.AFTER_TRANSLUCENT.register(context -> {
            class_310 client = class_310.method_1551();
            if (client.field_1687 == null || client.field_1724 == null) {
                return;
            }
            class_4587 poses = context.matrixStack();
            class_243 camera = context.camera().method_19326();
            class_4597.class_4598 buffers = client.method_22940().method_23000();
            class_4588 lines = buffers.getBuffer(class_1921.method_23594());
            // Push and pop are paired. Translating by the negative camera position lets boxes use
            // world coordinates directly.
            poses.method_22903();
            poses.method_22904(-camera.field_1352, -camera.field_1351, -camera.field_1350);
            // Shifting right by 4 turns a block coordinate into a chunk coordinate and rounds
            // toward negative infinity, so -1 maps to chunk -1 and 17 to chunk 1.
            int chunkX = client.field_1724.method_24515().method_10263() >> 4;
            int chunkZ = client.field_1724.method_24515().method_10260() >> 4;
            for (int x = chunkX - CHUNK_RADIUS; x <= chunkX + CHUNK_RADIUS; x++) {
                for (int z = chunkZ - CHUNK_RADIUS; z <= chunkZ + CHUNK_RADIUS; z++) {
                    if (!client.field_1687.method_8393(x, z)) {
                        continue;
                    }
                    for (class_2586 blockEntity : client.field_1687.method_8497(x, z).method_12214().values()) {
                        if (blockEntity instanceof BoundedArea area) {
                            renderBounds(poses, lines, area);
                        }
                    }
                }
            }
            renderSelectedNpcs(poses, lines, client);
            poses.method_22909();
            // The line buffer is flushed once, after every box has been queued.
            buffers.method_22994(class_1921.method_23594());
        });
    }

    private static void renderSelectedNpcs(class_4587 poses, class_4588 lines, class_310 client) {
        if (!(client.field_1724.method_6047().method_7909() instanceof CommandBatonItem)
                && !(client.field_1724.method_6079().method_7909() instanceof CommandBatonItem)) {
            return;
        }
        // When both hands hold a baton, the main hand's baton is used.
        class_1799 baton = client.field_1724.method_6047().method_7909() instanceof CommandBatonItem
                ? client.field_1724.method_6047() : client.field_1724.method_6079();
        // Only NPCs within 128 of the player's box are checked. NPCs with no owner pass the owner
        // test because of orElse(true).
        for (PlayerOwnedNpcEntity npc : client.field_1687.method_8390(PlayerOwnedNpcEntity.class,
                client.field_1724.method_5829().method_1014(128.0),
                entity -> entity.method_5805()
                        && entity.getOwner().map(client.field_1724.method_5667()::equals).orElse(true)
                        && CommandBatonItem.selectsNpc(baton, entity.method_5667()))) {
            class_761.method_22982(poses, lines, npc.method_5829().method_1014(0.06), 1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    private static void renderBounds(class_4587 poses, class_4588 lines, BoundedArea area) {
        class_2338 min = area.getBoundsMin();
        class_2338 max = area.getBoundsMax();
        // One is added to each max corner so the box covers the whole last block.
        // AnimalFarmBlockEntity adds 3 in height, so with min y 64 and max y 64 it spans 64..67
        // instead of 64..65.
        double cap = area instanceof AnimalFarmBlockEntity ? 3.0 : 1.0;
        class_761.method_22982(poses, lines, new class_238(
                min.method_10263(), min.method_10264(), min.method_10260(),
                max.method_10263() + 1.0, max.method_10264() + cap, max.method_10260() + 1.0),
                1.0f, 1.0f, 1.0f, 0.9f);
    }
}
