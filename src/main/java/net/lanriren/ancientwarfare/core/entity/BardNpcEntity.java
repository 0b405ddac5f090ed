/*
 * Bard NPC that keeps a list of BardTrack entries, saves it to NBT and mirrors it to clients as
 * text. On the server the tracks field holds the real list; every change made by load or
 * setBardTracks is serialised into the BARD_TRACKS_DATA string. On the client, getBardTracks
 * parses that string back into tracks. Interaction tries food, then baton selection, then the
 * inventory menu, in that order. A nested goal walks the bard to a commanded MOVE target and
 * clears the command once it arrives.
 */
package net.lanriren.ancientwarfare.core.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.npc.NpcCommandType;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.menu.NpcInventoryMenu;

public class BardNpcEntity extends PlayerOwnedNpcEntity {
    /**
     * Synced String that holds the tracks as SNBT text; the empty string stands for no tracks.
     */
    private static final EntityDataAccessor<String> BARD_TRACKS_DATA = SynchedEntityData.m_135353_(BardNpcEntity.class, EntityDataSerializers.f_135030_);
    private static final String TAG_BARD_TRACKS = "BardTracks";
    private static final int DEFAULT_PLAY_RANGE = 20;

    /**
     * Server-side list. setBardTracks caps it at 32 entries, but loading from NBT adds every saved
     * entry.
     */
    private final List<BardTrack> tracks = new ArrayList<>();

    public BardNpcEntity(EntityType<? extends BardNpcEntity> entityType, Level level) {
        super(entityType, level);
        setNpcType("bard");
    }

    public static AttributeSupplier.Builder createAttributes() {
        return m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D)
                .m_22268_(Attributes.f_22277_, 24.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Registers the empty string as the default, so a client that has not yet received data
        // parses an empty list.
        f_19804_.m_135372_(BARD_TRACKS_DATA, "");
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence, so the water-escape goal at 0 can pre-empt the commanded
        // move at 2.
        f_21345_.m_25352_(0, NpcWaterEscape.floatFallback(this));
        f_21345_.m_25352_(2, new MoveToCommandGoal(this, 1.0D, 2.0D));
        f_21345_.m_25352_(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(7, new RandomLookAroundGoal(this));
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Each branch returns m_19078_ with the client flag; the client returns that result too,
        // but only the server changes anything.
        if (tryAcceptFood(player, hand)) {
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // A baton in hand never falls through to the menu, even for a player without command
        // permission.
        if (player.m_21120_(hand).m_41720_() instanceof CommandBatonItem) {
            if (!m_9236_().f_46443_ && hasCommandPermission(player)) {
                CommandBatonItem.toggleNpcSelection(player.m_21120_(hand), player, this);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        if (!m_9236_().f_46443_ && hasCommandPermission(player)) {
            // The extra data written for the menu is this entity's m_19879_ int.
            AWCorePlatform.openMenu(player, new SimpleMenuProvider(
                    (id, inv, menuPlayer) -> new NpcInventoryMenu(id, inv, this),
                    m_5446_()), buffer -> buffer.writeInt(m_19879_()));
        }

        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public String getNpcType() {
        return "bard";
    }

    @Override
    public String getNpcSubtype() {
        return "";
    }

    @Override
    public Component m_5677_() {
        return Component.m_237115_("entity.ancientwarfare.bard");
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag list = new ListTag();
        for (BardTrack track : tracks) {
            list.add(track.save());
        }
        tag.m_128365_(TAG_BARD_TRACKS, list);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Cleared first so that loading replaces the tracks rather than appending to what the
        // entity already held.
        tracks.clear();
        if (tag.m_128441_(TAG_BARD_TRACKS)) {
            // Type 10 asks for a list of compound tags; a list stored with another element type
            // reads back empty.
            ListTag list = tag.m_128437_(TAG_BARD_TRACKS, 10);
            for (int i = 0; i < list.size(); i++) {
                tracks.add(BardTrack.load(list.m_128728_(i)));
            }
        }
        // Resyncs so that clients see the loaded tracks and not the empty default.
        syncTracksToEntityData();
    }

    public List<BardTrack> getBardTracks() {
        // Clients never fill the tracks field, so they read from the synced string instead; the
        // server returns an immutable copy so callers cannot change the field.
        if (m_9236_().f_46443_) {
            return parseSyncedTracks();
        }
        return List.copyOf(tracks);
    }

    public void setBardTracks(List<BardTrack> tracks) {
        this.tracks.clear();
        if (tracks != null) {
            // limit keeps only the first 32 entries in their given order; a null argument leaves
            // the list empty.
            this.tracks.addAll(tracks.stream().limit(32L).toList());
        }
        syncTracksToEntityData();
    }

    public int getBardPlayRange() {
        return DEFAULT_PLAY_RANGE;
    }

    /**
     * Wraps the list in a compound under the same key that parseSyncedTracks reads back after
     * parsing the text.
     */
    private void syncTracksToEntityData() {
        ListTag list = new ListTag();
        for (BardTrack track : tracks) {
            list.add(track.save());
        }
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(TAG_BARD_TRACKS, list);
        f_19804_.m_135381_(BARD_TRACKS_DATA, tag.toString());
    }

    /**
     * Blank or malformed text yields an empty list instead of an exception, so a bad sync cannot
     * break callers.
     */
    private List<BardTrack> parseSyncedTracks() {
        String data = f_19804_.m_135370_(BARD_TRACKS_DATA);
        if (data.isBlank()) {
            return List.of();
        }
        try {
            CompoundTag tag = TagParser.m_129359_(data);
            ListTag list = tag.m_128437_(TAG_BARD_TRACKS, 10);
            List<BardTrack> parsed = new ArrayList<>(list.size());
            for (int i = 0; i < list.size(); i++) {
                parsed.add(BardTrack.load(list.m_128728_(i)));
            }
            return parsed;
        } catch (Exception ignored) {
            return List.of();
        }
    }

    private static class MoveToCommandGoal extends Goal {
        private final BardNpcEntity bard;
        private final double speedModifier;
        private final double stopDistanceSq;
        private BlockPos target;

        private MoveToCommandGoal(BardNpcEntity bard, double speedModifier, double stopDistance) {
            this.bard = bard;
            this.speedModifier = speedModifier;
            // Stored squared so it can be compared with squared distances; the stop distance of
            // 2.0 used by m_8099_ becomes 4.0.
            this.stopDistanceSq = stopDistance * stopDistance;
            m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        /**
         * Example: a bard 1.5 blocks from its target has a squared distance of 2.25, which is at
         * most 4.0, so the command is cleared and the goal does not start.
         */
        @Override
        public boolean m_8036_() {
            if (bard.getCurrentCommand() != NpcCommandType.MOVE) {
                return false;
            }
            target = bard.getCommandTarget();
            // A target equal to BlockPos.f_121853_ never starts the goal. A bard already within
            // the stop distance does not start it either; that move is done.
            if (!BlockPos.f_121853_.equals(target) && distanceToTargetSq() <= stopDistanceSq) {
                bard.clearCommand();
                return false;
            }
            return !BlockPos.f_121853_.equals(target) && distanceToTargetSq() > stopDistanceSq;
        }

        @Override
        public boolean m_8045_() {
            return bard.getCurrentCommand() == NpcCommandType.MOVE
                    && target != null
                    && distanceToTargetSq() > stopDistanceSq;
        }

        @Override
        public void m_8037_() {
            // Both looking and pathing aim at the block's centre on x and z; the navigation speed
            // comes from playerWalkNavigationSpeed.
            bard.m_21563_().m_24946_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
            bard.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, bard.playerWalkNavigationSpeed());
        }

        @Override
        public void m_8041_() {
            // Clears the command only when the goal stopped because the bard arrived; if it was
            // pre-empted or the command changed, the MOVE command is kept.
            if (bard.getCurrentCommand() == NpcCommandType.MOVE
                    && target != null
                    && distanceToTargetSq() <= stopDistanceSq) {
                bard.clearCommand();
            }
            target = null;
            // Stops the m_21573_ navigation so the bard does not keep walking once the goal ends.
            bard.m_21573_().m_26573_();
        }

        private double distanceToTargetSq() {
            return bard.m_20275_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D);
        }
    }
}
