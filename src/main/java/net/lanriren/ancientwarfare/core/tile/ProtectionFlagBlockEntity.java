package net.lanriren.ancientwarfare.core.tile;

import com.mojang.authlib.GameProfile;

import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.structure.TerritoryConquestChecks;
import net.lanriren.ancientwarfare.core.structure.TerritoryProtectionData;

import org.jetbrains.annotations.Nullable;

/**
 * A flag with a name, an optional owner and an optional territory. The territory itself lives in
 * TerritoryProtectionData; the flag keeps a copy of its bounds and owner so it can restore the
 * entry when loaded and show the owner on clients. A flag without territory belongs to whoever
 * placed or claimed it; a territory is taken only through a conquest check.
 */
public class ProtectionFlagBlockEntity extends BlockEntity {
    private static final Pattern LEGACY_NAME = Pattern.compile("(?<![A-Za-z])(?:FlagName|name):\"([^\"]*)\"");
    private String flagName = "generic";
    @Nullable
    private UUID owner;
    private String ownerName = "";
    @Nullable
    private BlockPos territoryMin;
    @Nullable
    private BlockPos territoryMax;
    private boolean preventNaturalHostileSpawns = true;

    public ProtectionFlagBlockEntity(BlockPos pos, BlockState state) {
        super(AWCoreRegistryAccess.blockEntityType(AWCoreIds.PROTECTION_FLAG), pos, state);
    }

    /**
     * Reads the flag name ("FlagName", else "name") and any saved flag data under "BlockEntityTag".
     */
    public void loadFromItem(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        if (tag.m_128425_("BlockEntityTag", 10)) readFlag(tag.m_128469_("BlockEntityTag"));
        if (tag.m_128441_("FlagName") || tag.m_128441_("name")) {
            setFlagName(tag.m_128441_("FlagName") ? tag.m_128461_("FlagName") : tag.m_128461_("name"));
        }
        restoreTerritory();
        sync();
    }

    /**
     * Only the flag name is taken from old template data; ownership comes from conquest.
     */
    public void loadFromOldTemplateData(String data) {
        Matcher matcher = LEGACY_NAME.matcher(data == null ? "" : data);
        if (matcher.find()) {
            setFlagName(matcher.group(1));
            sync();
        }
    }

    public void configureTerritory(BlockPos min, BlockPos max, boolean preventNaturalHostileSpawns) {
        territoryMin = min.m_7949_();
        territoryMax = max.m_7949_();
        this.preventNaturalHostileSpawns = preventNaturalHostileSpawns;
        if (f_58857_ instanceof ServerLevel level) {
            adopt(TerritoryProtectionData.get(level).register(f_58858_, territoryMin, territoryMax, preventNaturalHostileSpawns));
        }
        sync();
    }

    public Optional<UUID> owner() {
        return Optional.ofNullable(owner);
    }

    public String ownerName() {
        return ownerName;
    }

    public Optional<GameProfile> ownerProfile() {
        return owner().map(id -> new GameProfile(id, ownerName));
    }

    public boolean hasTerritory() {
        return territoryMin != null;
    }

    public String flagName() {
        return flagName;
    }

    public void setOwner(Player player) {
        owner = player.m_20148_();
        ownerName = player.m_36316_().getName();
        sync();
    }

    /**
     * A flag without territory is claimed at once. A territory flag starts a conquest check and
     * returns false; the check reports and completes the claim itself.
     */
    public boolean claim(Player player) {
        if (!(f_58857_ instanceof ServerLevel level)) return false;
        if (!hasTerritory()) {
            setOwner(player);
            return true;
        }
        TerritoryProtectionData.Territory territory = TerritoryProtectionData.get(level).territory(f_58858_);
        if (territory != null && territory.claimed()) {
            adopt(territory);
            sync();
        } else {
            TerritoryConquestChecks.start(level, this, player);
        }
        return false;
    }

    /**
     * Claims the territory for the player; loaded flags sharing its bounds take the new owner too.
     */
    public boolean completeConquest(Player player) {
        if (!(f_58857_ instanceof ServerLevel level)) return false;
        TerritoryProtectionData data = TerritoryProtectionData.get(level);
        if (!hasTerritory() || data.territory(f_58858_) == null
                || !data.claim(f_58858_, player.m_20148_(), player.m_36316_().getName())) {
            return false;
        }
        for (BlockPos flag : data.matchingFlags(f_58858_)) {
            if (level.m_7726_().m_7131_(flag.m_123341_() >> 4, flag.m_123343_() >> 4) != null
                    && level.m_7702_(flag) instanceof ProtectionFlagBlockEntity peer) {
                peer.setOwner(player);
            }
        }
        return true;
    }

    /**
     * Creative and spectator players are never stopped. An unowned flag protects only its
     * territory; an owned one protects against everyone but the owner and the owner's team.
     */
    public boolean shouldProtectAgainst(Player player) {
        if (player.m_7500_() || player.m_5833_()) return false;
        if (owner == null) return hasTerritory();
        return !TerritoryProtectionData.isOwnerOrAlly(owner, ownerName, player);
    }

    @Override
    public void m_142339_(Level level) {
        super.m_142339_(level);
        restoreTerritory();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        writeFlag(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        readFlag(tag);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        writeFlag(tag);
        return tag;
    }

    @Nullable
    @Override
    public Packet m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    private void writeFlag(CompoundTag tag) {
        tag.m_128359_("FlagName", flagName);
        if (owner != null) {
            tag.m_128362_("Owner", owner);
            tag.m_128359_("OwnerName", ownerName);
        }
        if (territoryMin != null) {
            tag.m_128356_("TerritoryMin", territoryMin.m_121878_());
            tag.m_128356_("TerritoryMax", territoryMax.m_121878_());
            tag.m_128379_("PreventNaturalHostileSpawns", preventNaturalHostileSpawns);
        }
    }

    private void readFlag(CompoundTag tag) {
        if (tag.m_128441_("FlagName")) setFlagName(tag.m_128461_("FlagName"));
        owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        ownerName = tag.m_128461_("OwnerName");
        boolean territory = tag.m_128441_("TerritoryMin") && tag.m_128441_("TerritoryMax");
        territoryMin = territory ? BlockPos.m_122022_(tag.m_128454_("TerritoryMin")) : null;
        territoryMax = territory ? BlockPos.m_122022_(tag.m_128454_("TerritoryMax")) : null;
        preventNaturalHostileSpawns = !tag.m_128441_("PreventNaturalHostileSpawns") || tag.m_128471_("PreventNaturalHostileSpawns");
    }

    private void setFlagName(String name) {
        String normalized = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
        flagName = normalized.isEmpty() ? "generic" : normalized;
    }

    /**
     * Registers the saved territory again; a claim already held in the level data wins.
     */
    private void restoreTerritory() {
        if (territoryMin != null && f_58857_ instanceof ServerLevel level) {
            adopt(TerritoryProtectionData.get(level).restore(f_58858_, territoryMin, territoryMax,
                    preventNaturalHostileSpawns, owner != null, owner, ownerName));
        }
    }

    private void adopt(@Nullable TerritoryProtectionData.Territory territory) {
        if (territory != null && territory.claimed() && !territory.owner().equals(owner)) {
            owner = territory.owner();
            ownerName = territory.ownerName();
            m_6596_();
        }
    }

    private void sync() {
        m_6596_();
        if (f_58857_ != null) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }
}
