/*
 * Bard music screen that carries the bard's entity id and an immutable list of at most 32 tracks.
 * The server builds it from the entity and, on that side only, starts a GUI interaction with the
 * bard; the client builds it from a buffer written by writeTracks. On close, the pause is released
 * only if the server side actually obtained it. The menu holds no slots, so shift-clicking moves
 * nothing.
 */
package net.lanriren.ancientwarfare.core.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;

public class BardMusicMenu extends AbstractContainerMenu {
    private final int bardEntityId;
    private final List<BardTrack> tracks;
    private final BardNpcEntity bard;
    private boolean guiLockHeld;

    public BardMusicMenu(int containerId, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Client side: reads the entity id, then the tracks, in the order writeTracks wrote them;
        // no entity reference is kept.
        this(containerId, playerInventory, buffer.m_130242_(), readTracks(buffer), null);
    }

    public BardMusicMenu(int containerId, Inventory playerInventory, BardNpcEntity bard) {
        // A null bard gives id -1 and no tracks.
        this(containerId, playerInventory, bard == null ? -1 : bard.m_19879_(),
                bard == null ? List.of() : bard.getBardTracks(), bard);
    }

    private BardMusicMenu(int containerId, Inventory playerInventory, int bardEntityId, List<BardTrack> tracks, BardNpcEntity bard) {
        super(AWCoreRegistryAccess.menu(AWCoreIds.BARD_MUSIC), containerId);
        this.bardEntityId = bardEntityId;
        this.tracks = List.copyOf(tracks);
        this.bard = bard;
        // Runs only on the server side; guiLockHeld records whether beginGuiInteraction actually
        // paused the bard, so removal ends only an interaction this menu started.
        if (bard != null && !playerInventory.f_35978_.m_9236_().f_46443_) {
            bard.beginGuiInteraction(playerInventory.f_35978_);
            guiLockHeld = bard.isGuiInteractionPaused();
        }
    }

    public int getBardEntityId() {
        return bardEntityId;
    }

    public List<BardTrack> getTracks() {
        return tracks;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid while the entity found by id is a live BardNpcEntity that the player may command,
        // at a squared distance under 64, that is, within 8 blocks.
        Entity entity = player.m_9236_().m_6815_(bardEntityId);
        return entity instanceof BardNpcEntity bard && bard.m_6084_() && bard.hasCommandPermission(player)
                && bard.m_20280_(player) < 64.0D;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (guiLockHeld && bard != null) {
            bard.endGuiInteraction(player);
            guiLockHeld = false;
        }
    }

    public static void writeTracks(FriendlyByteBuf buffer, int entityId, List<BardTrack> tracks) {
        buffer.m_130130_(entityId);
        // The written count is capped at 32 to match the number of tracks that follow.
        buffer.m_130130_(Math.min(32, tracks.size()));
        for (BardTrack track : tracks.stream().limit(32).toList()) {
            track.toNetwork(buffer);
        }
    }

    private static List<BardTrack> readTracks(FriendlyByteBuf buffer) {
        // The reader caps the count at 32 again, so a larger count in the buffer reads only 32
        // tracks.
        int count = Math.min(32, buffer.m_130242_());
        List<BardTrack> tracks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            tracks.add(BardTrack.fromNetwork(buffer));
        }
        return tracks;
    }
}
