/*
 * Drives a combat NPC that casts spells from spell containers held in either hand, with MagicData
 * holding the live cast state. The per-tick override m_8024_ counts down per-spell cooldowns and
 * the global delay, rebuilds the spell pool whenever a held stack changes, then advances any
 * active cast and after that any queued repeat casts. A casting goal scores every ready pool entry
 * against the current enemy, nearby allies and the NPC's own health, starts the winner through
 * beginCast, and finishCast then records cooldowns and recent-spell history. Magic bonuses from
 * held items are copied onto the entity's own attributes under deterministic UUIDs so they can be
 * removed on the next hand change.
 */
package net.lanriren.ancientwarfare.core.entity;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import io.redspace.ironsspellbooks.api.attribute.IMagicAttribute;
import io.redspace.ironsspellbooks.api.entity.IMagicEntity;
import io.redspace.ironsspellbooks.api.item.UpgradeData;
import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.magic.SpellSelectionManager;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.ISpellContainer;
import io.redspace.ironsspellbooks.api.spells.SpellData;
import io.redspace.ironsspellbooks.api.spells.SpellSlot;
import io.redspace.ironsspellbooks.api.util.Utils;
import io.redspace.ironsspellbooks.capabilities.magic.SummonManager;
import io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData;
import io.redspace.ironsspellbooks.capabilities.magic.TargetEntityCastData;
import io.redspace.ironsspellbooks.capabilities.magic.TelekinesisData;
import io.redspace.ironsspellbooks.compat.Curios;
import io.redspace.ironsspellbooks.entity.mobs.IMagicSummon;
import io.redspace.ironsspellbooks.entity.spells.wall_of_fire.WallOfFireEntity;
import io.redspace.ironsspellbooks.spells.CastingMobAimingData;
import io.redspace.ironsspellbooks.util.UpgradeUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Only spells whose names are in SUPPORTED_SPELLS ever enter the pool; the category sets below
 * steer scoring, target choice and the extra cast data each spell gets. The melee goal from the
 * superclass and SpellbookCastingGoal are kept mutually exclusive through canUseMeleeCombatGoal.
 */
public class IronsCombatNpcEntity extends CombatNpcEntity implements IMagicEntity {
    /**
     * Key of the saved list of per-spell cooldowns written by m_7380_ and read back by m_7378_.
     */
    private static final String TAG_IRONS_COOLDOWNS = "IronsSpellCooldowns";

    /**
     * Counted-down delay set after every successful cast; a cancelled or failed cast sets only 5
     * instead.
     */
    private static final int GLOBAL_CAST_DELAY = 12;
    /**
     * Beyond this distance the casting goal chases the enemy, and spells outside the close- and
     * long-range sets score zero.
     */
    private static final double SPELL_RANGE = 32.0D;
    /**
     * Squared before use in canUseMeleeCombatGoal, so the melee comparison is against 16.0 squared
     * distance.
     */
    private static final double CLOSE_MELEE_FALLBACK_RANGE = 4.0D;
    /**
     * Length of the forced melee window opened when a spell fails its pre-cast conditions; it is
     * reset to zero once a cast actually starts.
     */
    private static final int FAILED_CAST_MELEE_TICKS = 40;

    /**
     * Whitelist checked against the lowercased spell name in collectSpells; anything not listed is
     * never added to the pool, however it is scored.
     */
    private static final Set<String> SUPPORTED_SPELLS = Set.of(
            "magic_missile", "magic_arrow", "firebolt", "fireball", "fire_arrow",
            "icicle", "snowball", "ray_of_frost", "lightning_bolt", "lightning_lance",
            "ball_lightning", "poison_arrow", "guiding_bolt", "wither_skull", "acid_orb",
            "eldritch_blast", "blood_needles", "blood_slash", "arcane_shackle", "fang_strike",
            "shield", "gust", "evasion", "oakskin", "fortify", "abyssal_shroud",
            "ice_tomb", "heal", "greater_heal", "cleanse", "charge", "invisibility",
            "slow", "root", "blight", "chain_lightning", "blessing_of_life",
            "haste", "healing_circle", "arrow_volley", "fang_swirl", "firecracker",
            "magma_bomb", "flaming_strike", "sunbeam", "divine_smite", "cone_of_cold",
            "frostwave", "ice_spikes", "blizzard", "electrocute", "shockwave",
            "poison_breath", "poison_splash", "firefly_swarm", "earthquake", "stomp",
            "sculk_tentacles", "sonic_boom", "acupuncture", "devour", "ray_of_siphoning",
            "fire_breath", "dragon_breath", "blaze_storm", "shadow_slash", "gravity_fissure",
            "starfall", "black_hole", "chain_creeper", "lob_creeper", "fang_ward",
            "scorch", "heat_surge", "wisp", "thunderstorm", "volt_strike",
            "cloud_of_regeneration", "counterspell", "echoing_strikes", "flaming_barrage",
            "frostbite", "ice_block", "raise_dead", "raise_hell", "scapegoat",
            "soulfire_ray", "spider_aspect", "summon_polar_bear", "summon_swords",
            "summon_vex", "telekinesis", "throw", "heartstop", "sacrifice", "wall_of_fire");

    /**
     * Category sets are matched against the raw spell name in scoreSpell and chooseTargetForSpell;
     * a name may sit in several sets, and scoreSpell returns on the first category that matches.
     */
    private static final Set<String> SELF_HEALS = Set.of("heal", "greater_heal");
    private static final Set<String> ALLY_HEALS = Set.of("blessing_of_life", "healing_circle", "cloud_of_regeneration");
    private static final Set<String> ALLY_BUFFS = Set.of("haste", "fortify", "cleanse");
    private static final Set<String> DEFENSE = Set.of("shield", "gust", "evasion", "oakskin", "abyssal_shroud", "ice_tomb", "charge", "invisibility", "echoing_strikes", "frostbite", "spider_aspect", "scapegoat", "heartstop");
    private static final Set<String> CONTROL = Set.of("slow", "root", "blight", "arcane_shackle");
    private static final Set<String> CLOSE_RANGE = Set.of("blood_slash", "gust", "fang_strike", "flaming_strike", "divine_smite", "frostwave", "shockwave", "stomp", "shadow_slash", "devour", "fang_ward", "heat_surge", "volt_strike");
    private static final Set<String> LONG_RANGE = Set.of("magic_arrow", "lightning_lance", "guiding_bolt", "poison_arrow", "lightning_bolt", "arrow_volley", "sunbeam", "sonic_boom", "firecracker", "lob_creeper", "wisp", "soulfire_ray", "throw", "ice_block");
    private static final Set<String> AREA_ATTACKS = Set.of("arrow_volley", "fang_swirl", "sunbeam", "blizzard", "poison_splash", "earthquake", "sculk_tentacles", "shockwave", "frostwave", "starfall", "black_hole", "chain_creeper", "scorch", "heat_surge", "fang_ward", "raise_hell", "wall_of_fire", "sacrifice");
    /**
     * Spells that get CastingMobAimingData aimed at the target before the cast starts.
     */
    private static final Set<String> CONTINUOUS_AIM_SPELLS = Set.of("ray_of_siphoning");
    /**
     * Spells that receive TargetEntityCastData naming the chosen target; with a target present
     * they also skip the pre-cast condition check in beginCast.
     */
    private static final Set<String> TARGET_DATA_SPELLS = Set.of("slow", "root", "blight", "chain_lightning", "blessing_of_life", "haste", "healing_circle", "arrow_volley", "fang_swirl", "sunbeam", "ice_spikes", "blizzard", "poison_splash", "firefly_swarm", "earthquake", "sculk_tentacles", "acupuncture", "devour", "chain_creeper", "wisp", "ice_block", "sacrifice");
    private static final Set<String> SUMMON_SPELLS = Set.of("raise_dead", "summon_polar_bear", "summon_swords", "summon_vex");
    /**
     * After the first cast of one of these, executeSpellCast queues extra casts that
     * tickRepeatCast fires one by one.
     */
    private static final Set<String> NPC_REPEAT_SPELLS = Set.of("eldritch_blast", "flaming_barrage", "raise_hell");

    /**
     * Created in client mode (the true flag) and bound to this entity's SyncedSpellData in the
     * constructor.
     */
    private final MagicData magicData;

    /**
     * One entry per spell name, rebuilt from both hands by rebuildSpellPool; an empty pool means
     * the NPC is not treated as a spellcaster.
     */
    private final List<SpellChoice> spellPool = new ArrayList<>();
    /**
     * Spell name to remaining ticks; a name is present only while its count is above zero, so
     * containsKey means "on cooldown".
     */
    private final Map<String, Integer> npcCooldowns = new HashMap<>();

    @Nullable
    private SpellData castingSpell;
    @Nullable
    private LivingEntity castingTarget;
    /**
     * Blocks new spell choice while above zero; counted down once per m_8024_ call.
     */
    private int globalCastDelay;
    /**
     * The last two completed spell names, used by chooseSpell to penalise repeating the same
     * spell.
     */
    private String lastSpellId = "";
    private String previousSpellId = "";
    private boolean usedSingleAttack;
    /**
     * Pending repeat-cast state; while repeatSpell is set, chooseSpell and hasUsableSpell offer
     * nothing and the melee goal stays off.
     */
    @Nullable
    private SpellData repeatSpell;
    @Nullable
    private LivingEntity repeatTarget;
    private int repeatCastsRemaining;
    private int repeatCastDelay;
    /**
     * While above zero, canUseMeleeCombatGoal returns true whenever its other checks pass, pushing
     * the NPC into melee after a failed cast.
     */
    private int forcedMeleeFallbackTicks;
    /**
     * Copies of the last seen hand stacks, compared in refreshSpellPoolFromHands to detect any
     * change; m_7378_ resets them so the next refresh always rebuilds.
     */
    private ItemStack cachedMainHand = ItemStack.f_41583_;
    private ItemStack cachedOffHand = ItemStack.f_41583_;
    /**
     * Attribute and UUID pairs this entity added for held magic gear, so clearHandMagicAttributes
     * can remove exactly those and nothing else.
     */
    private final Set<AppliedMagicModifier> appliedHandMagicModifiers = new HashSet<>();

    public IronsCombatNpcEntity(EntityType<? extends CombatNpcEntity> entityType, Level level) {
        super(entityType, level);
        // The SyncedSpellData bound here is replaced on the client side through
        // setSyncedSpellData.
        this.magicData = new MagicData(true);
        this.magicData.setSyncedData(new SyncedSpellData(this));
    }

    @Override
    protected void m_8099_() {
        super.m_8099_();
        // Priority 2 is passed to m_25352_ alongside whatever the superclass registered in the
        // same call.
        this.f_21345_.m_25352_(2, new SpellbookCastingGoal());
    }

    @Override
    protected boolean isSpellcasterCombatant() {
        // Depends on rebuildSpellPool having run since the last hand change; the pool starts empty
        // until the first refresh.
        return !this.spellPool.isEmpty();
    }

    /**
     * Merging by name means a spell present in both hands appears once; if the pool ends empty
     * while a cast is running, the cast is cancelled so no spell keeps going without a source.
     */
    private void rebuildSpellPool() {
        this.spellPool.clear();
        Map<String, SpellChoice> spellsById = new HashMap<>();
        // Main hand is collected first, so on a level tie the main-hand entry wins, because the
        // merge keeps the current entry unless the replacement is strictly higher.
        collectSpells(m_21205_(), SpellSelectionManager.MAINHAND, spellsById);
        collectSpells(m_21206_(), SpellSelectionManager.OFFHAND, spellsById);
        this.spellPool.addAll(spellsById.values());
        if (this.spellPool.isEmpty() && isCasting()) {
            cancelCast();
        }
    }

    /**
     * Adds each active, enabled, whitelisted spell of a container stack to the map keyed by
     * lowercased name. A stored level below 1 is raised to 1. When the same spell appears twice,
     * the higher level is kept; for example level 2 in the main hand and level 4 in the off hand
     * leaves the off-hand choice with level 4 and the off-hand slot.
     */
    private void collectSpells(ItemStack stack, String equipmentSlot, Map<String, SpellChoice> spellsById) {
        if (stack.m_41619_() || !ISpellContainer.isSpellContainer(stack)) {
            return;
        }
        ISpellContainer container = ISpellContainer.get(stack);
        // A stack can pass isSpellContainer yet still yield no container here, so both checks are
        // kept.
        if (container == null) {
            return;
        }
        for (SpellSlot slot : container.getActiveSpells()) {
            AbstractSpell spell = slot.getSpell();
            String id = spell.getSpellName().toLowerCase(Locale.ROOT);
            if (!spell.isEnabled() || !SUPPORTED_SPELLS.contains(id)) {
                continue;
            }
            SpellChoice choice = new SpellChoice(spell, Math.max(1, slot.getLevel()), equipmentSlot);
            spellsById.merge(id, choice, (current, replacement) -> replacement.level() > current.level() ? replacement : current);
        }
    }

    @Override
    protected void m_8024_() {
        // Order matters: cooldowns and delays count down first, then the pool refresh runs before
        // tickActiveCast, so a cast whose book was just removed is cancelled before it advances.
        super.m_8024_();
        // Decrement then purge: a cooldown of 20 stays in the map for 20 calls and is removed on
        // the call that brings it to 0.
        this.npcCooldowns.replaceAll((id, ticks) -> Math.max(0, ticks - 1));
        this.npcCooldowns.values().removeIf(ticks -> ticks <= 0);
        if (this.globalCastDelay > 0) {
            this.globalCastDelay--;
        }
        if (this.forcedMeleeFallbackTicks > 0) {
            this.forcedMeleeFallbackTicks--;
        }
        refreshSpellPoolFromHands();
        tickActiveCast();
        tickRepeatCast();
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // This path refreshes only the spell pool; attribute bonuses are applied solely when
        // f_46443_ is not set, inside refreshSpellPoolFromHands.
        if (m_9236_().f_46443_) {
            refreshSpellPoolFromHands();
        }
    }

    /**
     * Compares current hand stacks with cached copies via ItemStack.m_150942_; on any difference
     * it stores fresh copies, rebuilds the pool and, when f_46443_ is not set, reapplies hand
     * attribute bonuses. Storing copies rather than the live stacks keeps the cache from changing
     * along with the held items.
     */
    private void refreshSpellPoolFromHands() {
        ItemStack mainHand = m_21205_();
        ItemStack offHand = m_21206_();
        if (!ItemStack.m_150942_(mainHand, this.cachedMainHand) || !ItemStack.m_150942_(offHand, this.cachedOffHand)) {
            this.cachedMainHand = mainHand.m_41777_();
            this.cachedOffHand = offHand.m_41777_();
            rebuildSpellPool();
            if (!m_9236_().f_46443_) {
                refreshHandMagicAttributes(mainHand, offHand);
            }
        }
    }

    /**
     * Always clears previous bonuses first so a removed item leaves nothing behind. Both hands get
     * their spellbook bonuses. In addition, the off-hand item's MAINHAND-slot modifiers are
     * copied, but only when its OFFHAND-slot modifiers include no magic attribute, so an item that
     * already reports off-hand magic bonuses is not counted twice.
     */
    private void refreshHandMagicAttributes(ItemStack mainHand, ItemStack offHand) {
        clearHandMagicAttributes();
        applyHeldSpellbookAttributes(mainHand, 0, "mainhand_spellbook");
        applyHeldSpellbookAttributes(offHand, 1, "offhand_spellbook");

        Multimap<Attribute, AttributeModifier> nativeOffhand = offHand.m_41638_(EquipmentSlot.OFFHAND);
        boolean hasNativeOffhandMagic = nativeOffhand.keySet().stream().anyMatch(IMagicAttribute.class::isInstance);
        if (!hasNativeOffhandMagic) {
            applyMagicAttributes(offHand.m_41638_(EquipmentSlot.MAINHAND), "offhand_item");
        }
    }

    /**
     * Only container stacks whose item is an ICurioItem contribute. Modifiers are read as if the
     * book sat in the spellbook curio slot at the given hand index, then any upgrade data
     * targeting that slot is merged in, and finally only magic attributes are applied under the
     * given source name.
     */
    private void applyHeldSpellbookAttributes(ItemStack stack, int handIndex, String source) {
        if (stack.m_41619_() || !ISpellContainer.isSpellContainer(stack) || !(stack.m_41720_() instanceof ICurioItem curioItem)) {
            return;
        }
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();
        UUID curioUuid = magicModifierUuid(source, null, null);
        SlotContext context = new SlotContext(Curios.SPELLBOOK_SLOT, this, handIndex, false, true);
        // A failure while reading curio modifiers is swallowed, leaving the map empty, so the
        // upgrade step and application still run with whatever remains.
        try {
            modifiers.putAll(curioItem.getAttributeModifiers(context, curioUuid, stack));
        } catch (RuntimeException ignored) {
        }

        UpgradeData upgradeData = UpgradeData.getUpgradeData(stack);
        if (upgradeData != UpgradeData.NONE && Curios.SPELLBOOK_SLOT.equals(upgradeData.getUpgradedSlot())) {
            // The upgrade handler writes into and removes from the same multimap through the two
            // method references, keyed by the curio UUID built above.
            UpgradeUtils.handleAttributeEvent(modifiers, upgradeData, modifiers::put, modifiers::remove, Optional.of(curioUuid));
        }
        applyMagicAttributes(modifiers, source);
    }

    /**
     * Non-magic attributes and attributes the entity lacks are skipped. Each kept modifier is
     * re-created with the same amount and operation under a UUID derived from the source,
     * attribute and original modifier UUID, and that pair is recorded for later removal. Passing
     * the UUID to m_22120_ first means reapplying the same bonus replaces it instead of adding a
     * second copy.
     */
    private void applyMagicAttributes(Multimap<Attribute, AttributeModifier> modifiers, String source) {
        modifiers.forEach((attribute, modifier) -> {
            if (!(attribute instanceof IMagicAttribute)) {
                return;
            }
            AttributeInstance instance = m_21051_(attribute);
            if (instance == null) {
                return;
            }
            UUID uuid = magicModifierUuid(source, attribute, modifier);
            instance.m_22120_(uuid);
            instance.m_22118_(new AttributeModifier(uuid, "Ancient Warfare held magic equipment bonus", modifier.m_22218_(), modifier.m_22217_()));
            this.appliedHandMagicModifiers.add(new AppliedMagicModifier(attribute, uuid));
        });
    }

    /**
     * Removes every recorded bonus from its attribute instance, skipping attributes the entity no
     * longer has, then forgets them all.
     */
    private void clearHandMagicAttributes() {
        for (AppliedMagicModifier applied : this.appliedHandMagicModifiers) {
            AttributeInstance instance = m_21051_(applied.attribute());
            if (instance != null) {
                instance.m_22120_(applied.uuid());
            }
        }
        this.appliedHandMagicModifiers.clear();
    }

    /**
     * Builds a name-based UUID from a text key, so the same source, attribute and original
     * modifier always yield the same UUID across calls and reloads. Null attribute or modifier
     * becomes "none" in the key, which is how applyHeldSpellbookAttributes gets one fixed UUID per
     * hand source.
     */
    private static UUID magicModifierUuid(String source, @Nullable Attribute attribute, @Nullable AttributeModifier modifier) {
        String attributeId = attribute == null ? "none" : String.valueOf(BuiltInRegistries.f_256951_.m_7981_(attribute));
        String originalId = modifier == null ? "none" : modifier.m_22209_().toString();
        String key = "ancientwarfare:irons_hand_bonus/" + source + "/" + attributeId + "/" + originalId;
        return UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Advances the running cast once per call. It faces a living target other than itself, cancels
     * when the target is dead or the spell asks the AI to stop, lets MagicData count down the
     * duration, and calls the spell's cast-tick hook while still casting. At zero remaining, LONG
     * and INSTANT spells fire once and the cast finishes; other types finish without a final fire.
     */
    private void tickActiveCast() {
        if (this.castingSpell == null) {
            return;
        }

        AbstractSpell spell = this.castingSpell.getSpell();
        LivingEntity target = this.castingTarget;
        if (target != null && target != this && target.m_6084_()) {
            faceTargetImmediately(target);
        }
        // A null target never cancels here, so self-targeted and target-less spells run to
        // completion.
        if (target != null && (!target.m_6084_() || spell.shouldAIStopCasting(this.castingSpell.getLevel(), this, target))) {
            cancelCast();
            return;
        }

        this.magicData.handleCastDuration();
        if (this.magicData.isCasting()) {
            spell.onServerCastTick(m_9236_(), this.castingSpell.getLevel(), this, this.magicData);
        }

        if (this.magicData.getCastDurationRemaining() <= 0) {
            if (spell.getCastType() == CastType.LONG || spell.getCastType() == CastType.INSTANT) {
                executeSpellCast(spell, this.castingSpell.getLevel(), target, false);
            }
            finishCast(false);
        } else if (spell.getCastType() == CastType.CONTINUOUS && (this.magicData.getCastDurationRemaining() + 1) % 10 == 0) {
            executeSpellCast(spell, this.castingSpell.getLevel(), target, false);
        }
    }

    /**
     * Fires a spell once, using the NPC's own wall placement for wall_of_fire when a target
     * exists. A first cast of a repeat spell queues the rest: eldritch_blast at level 4 gives
     * max(3, 6) = 6 casts, so 5 remain with a 5-count delay; flaming_barrage always gives 5;
     * raise_hell at level 1 gives 1 and queues nothing. The isRepeat flag stops queued casts from
     * queuing again.
     */
    private void executeSpellCast(AbstractSpell spell, int spellLevel, @Nullable LivingEntity target, boolean isRepeat) {
        if ("wall_of_fire".equals(spell.getSpellName()) && target != null) {
            castNpcWallOfFire(spell, spellLevel, target);
        } else {
            spell.onCast(m_9236_(), spellLevel, this, CastSource.MOB, this.magicData);
        }
        if (!isRepeat && NPC_REPEAT_SPELLS.contains(spell.getSpellName())) {
            int totalCasts = switch (spell.getSpellName()) {
                case "eldritch_blast" -> Math.max(3, 2 + spellLevel);
                case "flaming_barrage" -> 5;
                case "raise_hell" -> Math.max(1, spellLevel);
                default -> 1;
            };
            if (totalCasts > 1) {
                this.repeatSpell = new SpellData(spell, spellLevel);
                this.repeatTarget = target;
                this.repeatCastsRemaining = totalCasts - 1;
                this.repeatCastDelay = repeatDelayFor(spell.getSpellName());
            }
        }
    }

    /**
     * Places the wall two blocks in front of the target on the caster's side, square to the
     * horizontal line between them. If the two are almost level-aligned on top of each other, the
     * caster's m_20154_ direction is used instead. Half-length is min(12, 5 + 1.5 × level): level
     * 3 gives 9.5 on each side, level 5 would give 12.5 and is capped at 12.
     */
    private void castNpcWallOfFire(AbstractSpell spell, int spellLevel, LivingEntity target) {
        Vec3 forward = target.m_20182_().m_82546_(m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.01D) {
            forward = m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        // Rotating the unit forward vector a quarter turn in the horizontal plane gives the
        // direction along the wall.
        Vec3 sideways = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        double halfLength = Math.min(12.0D, 5.0D + spellLevel * 1.5D);
        Vec3 center = target.m_20182_().m_82546_(forward.m_82490_(2.0D));
        List<Vec3> anchors = List.of(
                center.m_82549_(sideways.m_82490_(halfLength)),
                center.m_82546_(sideways.m_82490_(halfLength)));
        WallOfFireEntity wall = new WallOfFireEntity(m_9236_(), this, anchors, spell.getSpellPower(spellLevel, this));
        wall.m_146884_(center);
        m_9236_().m_7967_(wall);
    }

    /**
     * Fires queued repeat casts between normal casts. It waits while a cast is active, drops the
     * queue if the target is gone or dead, and otherwise holds position facing the target. The
     * delay is checked then decremented, so a delay of 5 lets five calls pass before the next
     * cast; after each cast the delay is reset, and the queue is cleared after the last one.
     */
    private void tickRepeatCast() {
        if (this.repeatSpell == null || this.repeatCastsRemaining <= 0) {
            clearRepeatCast();
            return;
        }
        if (isCasting()) {
            return;
        }
        if (this.repeatTarget == null || !this.repeatTarget.m_6084_()) {
            clearRepeatCast();
            return;
        }
        faceTargetImmediately(this.repeatTarget);
        m_21573_().m_26573_();
        if (this.repeatCastDelay-- > 0) {
            return;
        }

        executeSpellCast(this.repeatSpell.getSpell(), this.repeatSpell.getLevel(), this.repeatTarget, true);
        this.repeatCastsRemaining--;
        this.repeatCastDelay = repeatDelayFor(this.repeatSpell.getSpell().getSpellName());
        if (this.repeatCastsRemaining <= 0) {
            clearRepeatCast();
        }
    }

    /**
     * raise_hell waits 12 counts between casts; every other repeat spell waits 5.
     */
    private int repeatDelayFor(String spellId) {
        return "raise_hell".equals(spellId) ? 12 : 5;
    }

    private void clearRepeatCast() {
        this.repeatSpell = null;
        this.repeatTarget = null;
        this.repeatCastsRemaining = 0;
        this.repeatCastDelay = 0;
    }

    /**
     * Starts a cast only when none is running and f_46443_ is not set. Target-specific cast data
     * is attached before the pre-cast check so the spell can see it. Spells with explicit targets
     * skip that check; for others a failure clears cast data, sets a short 5 delay and opens the
     * forced melee window. On success the cast is registered with MagicData, the pre-cast hook
     * runs and the main hand swings.
     */
    private void beginCast(SpellChoice choice, @Nullable LivingEntity target) {
        if (choice == null || isCasting() || m_9236_().f_46443_) {
            return;
        }

        AbstractSpell spell = choice.spell();
        this.castingTarget = target;
        if (target != null && target != this) {
            faceTargetImmediately(target);
        }
        if (TARGET_DATA_SPELLS.contains(spell.getSpellName()) && target != null) {
            this.magicData.setAdditionalCastData(new TargetEntityCastData(target));
        } else if ("telekinesis".equals(spell.getSpellName()) && target != null) {
            this.magicData.setAdditionalCastData(new TelekinesisData(m_20270_(target), target, 6));
        } else if (CONTINUOUS_AIM_SPELLS.contains(spell.getSpellName()) && target != null) {
            CastingMobAimingData aimData = new CastingMobAimingData();
            aimData.updateAim(target, 1.0F);
            this.magicData.setAdditionalCastData(aimData);
        } else if ("starfall".equals(spell.getSpellName()) && target != null) {
            faceTargetImmediately(target);
        }

        boolean hasExplicitTarget = (TARGET_DATA_SPELLS.contains(spell.getSpellName()) || "telekinesis".equals(spell.getSpellName())) && target != null;
        if (!hasExplicitTarget && !spell.checkPreCastConditions(m_9236_(), choice.level(), this, this.magicData)) {
            this.magicData.resetAdditionalCastData();
            this.castingTarget = null;
            this.globalCastDelay = 5;
            this.forcedMeleeFallbackTicks = FAILED_CAST_MELEE_TICKS;
            return;
        }
        // The target data is set again here because the check above may have altered the
        // additional cast data.
        if ("telekinesis".equals(spell.getSpellName()) && target != null) {
            this.magicData.setAdditionalCastData(new TelekinesisData(m_20270_(target), target, 6));
        } else if (TARGET_DATA_SPELLS.contains(spell.getSpellName()) && target != null) {
            this.magicData.setAdditionalCastData(new TargetEntityCastData(target));
        }

        this.castingSpell = new SpellData(spell, choice.level());
        this.forcedMeleeFallbackTicks = 0;
        this.magicData.initiateCast(spell, choice.level(), spell.getEffectiveCastTime(choice.level(), this), CastSource.MOB, choice.equipmentSlot());
        spell.onServerPreCast(m_9236_(), choice.level(), this, this.magicData);
        m_21011_(InteractionHand.MAIN_HAND, true);
    }

    /**
     * With no spell recorded, only the MagicData casting state is reset. Otherwise the spell's
     * completion hook runs with the cancel flag. A completed cast gets a cooldown after reduction
     * but never under 20, shifts the recent-spell history and sets the full global delay; a
     * cancelled one gets only a delay of 5 and no cooldown.
     */
    private void finishCast(boolean cancelled) {
        if (this.castingSpell == null) {
            this.magicData.resetCastingState();
            return;
        }

        AbstractSpell spell = this.castingSpell.getSpell();
        int level = this.castingSpell.getLevel();
        spell.onServerCastComplete(m_9236_(), level, this, this.magicData, cancelled);

        if (!cancelled) {
            int cooldown = Math.max(20, Utils.applyCooldownReduction(spell.getSpellCooldown(), this));
            this.npcCooldowns.put(spell.getSpellName(), cooldown);
            this.previousSpellId = this.lastSpellId;
            this.lastSpellId = spell.getSpellName();
            this.globalCastDelay = GLOBAL_CAST_DELAY;
        } else {
            this.globalCastDelay = 5;
        }

        this.castingSpell = null;
        this.castingTarget = null;
    }

    /**
     * Scores each pool spell that is off cooldown and returns a weighted random pick among the
     * three best, or null when none scores above zero. Casting the same spell as last time costs
     * 22, and a third time in a row costs 102 in total. Then 0 to 15 is added, so a base of 20 for
     * the last spell becomes -2 and survives only if the random part is at least 3.
     */
    private SpellSelection chooseSpell(LivingEntity enemy) {
        LivingEntity woundedAlly = findWoundedAlly();
        double distance = enemy == null ? Double.MAX_VALUE : m_20270_(enemy);
        // Counts valid enemies in the enemy's box grown by 5 blocks, the enemy itself included
        // when it is valid.
        int nearbyEnemies = enemy == null ? 0 : m_9236_().m_6443_(LivingEntity.class, enemy.m_20191_().m_82400_(5.0D), this::isValidEnemy).size();
        List<ScoredSpell> scored = new ArrayList<>();

        for (SpellChoice choice : this.spellPool) {
            String id = choice.spell().getSpellName();
            if (this.npcCooldowns.containsKey(id) || this.repeatSpell != null) {
                continue;
            }
            LivingEntity target = chooseTargetForSpell(id, enemy, woundedAlly);
            int score = scoreSpell(id, target, enemy, distance, nearbyEnemies);
            if (score <= 0) {
                continue;
            }
            if (id.equals(this.lastSpellId)) {
                score -= 22;
            }
            if (id.equals(this.lastSpellId) && id.equals(this.previousSpellId)) {
                score -= 80;
            }
            score += this.f_19796_.m_188503_(16);
            if (score > 0) {
                scored.add(new ScoredSpell(choice, target, score));
            }
        }

        if (scored.isEmpty()) {
            return null;
        }
        // Worked pick: scores 90, 60 and 30 give total 180; a roll of 100 leaves 10 after the
        // first entry and -50 after the second, so the second is chosen. The final fallback to the
        // top entry keeps a result even if the loop does not return.
        scored.sort(Comparator.comparingInt(ScoredSpell::score).reversed());
        int candidates = Math.min(3, scored.size());
        int total = 0;
        for (int i = 0; i < candidates; i++) {
            total += Math.max(1, scored.get(i).score());
        }
        int roll = this.f_19796_.m_188503_(Math.max(1, total));
        for (int i = 0; i < candidates; i++) {
            ScoredSpell entry = scored.get(i);
            roll -= Math.max(1, entry.score());
            if (roll < 0) {
                return new SpellSelection(entry.choice(), entry.target());
            }
        }
        ScoredSpell first = scored.get(0);
        return new SpellSelection(first.choice(), first.target());
    }

    @Override
    protected boolean canUseMeleeCombatGoal() {
        if (!isSpellcasterCombatant()) {
            return super.canUseMeleeCombatGoal();
        }
        LivingEntity enemy = m_5448_();
        if (enemy == null || !enemy.m_6084_() || isCasting() || this.repeatSpell != null || !hasMeleeFallbackWeapon()) {
            return false;
        }
        double distanceSqr = m_20280_(enemy);
        if (this.forcedMeleeFallbackTicks > 0) {
            return true;
        }
        boolean hasReadySpell = this.globalCastDelay <= 0 && hasUsableSpell(enemy);
        if (hasReadySpell) {
            return false;
        }
        return this.globalCastDelay > 0
                || distanceSqr <= CLOSE_MELEE_FALLBACK_RANGE * CLOSE_MELEE_FALLBACK_RANGE
                || !hasReadySpell;
    }

    /**
     * A main-hand item counts as a weapon only if its MAINHAND-slot modifiers include
     * Attributes.f_22281_.
     */
    private boolean hasMeleeFallbackWeapon() {
        ItemStack weapon = m_21205_();
        return !weapon.m_41619_() && weapon.m_41638_(EquipmentSlot.MAINHAND).containsKey(Attributes.f_22281_);
    }

    /**
     * Same scoring as chooseSpell without the repeat penalties or random bonus, returning on the
     * first spell that scores above zero. It ignores the global delay, which the caller checks
     * separately, and it requires the enemy to pass the m_148306_ check first.
     */
    private boolean hasUsableSpell(LivingEntity enemy) {
        if (enemy == null || !enemy.m_6084_() || this.repeatSpell != null || !m_21574_().m_148306_(enemy)) {
            return false;
        }
        LivingEntity woundedAlly = findWoundedAlly();
        double distance = m_20270_(enemy);
        int nearbyEnemies = m_9236_().m_6443_(LivingEntity.class, enemy.m_20191_().m_82400_(5.0D), this::isValidEnemy).size();
        for (SpellChoice choice : this.spellPool) {
            String id = choice.spell().getSpellName();
            if (this.npcCooldowns.containsKey(id)) {
                continue;
            }
            LivingEntity target = chooseTargetForSpell(id, enemy, woundedAlly);
            if (scoreSpell(id, target, enemy, distance, nearbyEnemies) > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any off-cooldown spell is in CLOSE_RANGE or is one of the breath, cone and ray
     * spells that scoreSpell cuts off beyond 12 blocks; used to decide whether walking closer
     * could unlock a cast.
     */
    private boolean hasReadyCloseRangeSpell() {
        return this.spellPool.stream().anyMatch(choice -> {
            String id = choice.spell().getSpellName();
            return !this.npcCooldowns.containsKey(id)
                    && (CLOSE_RANGE.contains(id) || "fire_breath".equals(id) || "dragon_breath".equals(id) || "poison_breath".equals(id) || "cone_of_cold".equals(id) || "electrocute".equals(id) || "ray_of_siphoning".equals(id));
        });
    }

    /**
     * Returns a priority where zero or less means the spell is unusable now. Heal, buff,
     * counterspell, summon and sacrifice branches return before the enemy checks, so they can
     * score even without a visible enemy. Examples: a self heal at 40% health scores 35 + 60 = 95;
     * an ally heal on a target missing half its health scores 35 + 45 = 80.
     */
    private int scoreSpell(String id, @Nullable LivingEntity target, LivingEntity enemy, double distance, int nearbyEnemies) {
        float healthRatio = m_21223_() / m_21233_();
        if (SELF_HEALS.contains(id)) {
            return healthRatio < 0.75F ? 35 + (int) ((1.0F - healthRatio) * 100.0F) : 0;
        }
        if (ALLY_HEALS.contains(id)) {
            // cloud_of_regeneration is scored from the most wounded ally within 5 blocks (25
            // squared), plus 12 for each nearby ally under 80% health, the NPC itself included.
            if ("cloud_of_regeneration".equals(id)) {
                LivingEntity wounded = findWoundedAlly();
                if (wounded == null || m_20280_(wounded) > 25.0D) {
                    return 0;
                }
                float missing = 1.0F - wounded.m_21223_() / wounded.m_21233_();
                return 50 + (int) (missing * 100.0F) + countWoundedNearbyAllies() * 12;
            }
            if (target == null) {
                return 0;
            }
            float missing = 1.0F - target.m_21223_() / target.m_21233_();
            return missing > 0.20F ? 35 + (int) (missing * 90.0F) : 0;
        }
        if (ALLY_BUFFS.contains(id)) {
            if ("fortify".equals(id)) {
                return countNearbyAllies() >= 2 ? 42 : 15;
            }
            if ("cleanse".equals(id)) {
                return hasHarmfulEffectNearby() ? 75 : 0;
            }
            return target != null ? 30 : 0;
        }
        if ("counterspell".equals(id)) {
            return isActivelyCasting(enemy) ? 110 : 0;
        }
        if (SUMMON_SPELLS.contains(id)) {
            // Any existing summon blocks all summon spells; otherwise more enemies near the target
            // raise the priority by 9 each.
            if (!SummonManager.getSummons(this).isEmpty()) {
                return 0;
            }
            return 48 + nearbyEnemies * 9;
        }
        if ("sacrifice".equals(id)) {
            if (!(target instanceof IMagicSummon) || enemy == null) {
                return 0;
            }
            // The chosen summon must be within 6 blocks (36 squared) of the enemy.
            return target.m_20280_(enemy) <= 36.0D ? 62 + nearbyEnemies * 12 : 0;
        }

        if (enemy == null || target == null || !m_21574_().m_148306_(enemy)) {
            return 0;
        }
        if (DEFENSE.contains(id)) {
            int score = healthRatio < 0.55F ? 55 : 8;
            if (distance < 6.0D) {
                score += 35;
            }
            return score;
        }

        // Base attack score before range and spell-specific adjustments. A close-range spell at
        // distance 3 scores 42 + 30 = 72 and scores zero past 9 blocks. Long-range spells lose 30
        // inside 5 blocks and gain 25 beyond 14, with no upper cap here. Other attacks score zero
        // past SPELL_RANGE and gain 18 between 7 and 22 blocks.
        int score = 42;
        if (CLOSE_RANGE.contains(id)) {
            if (distance > 9.0D) {
                return 0;
            }
            score += (int) ((9.0D - distance) * 5.0D);
        } else if (LONG_RANGE.contains(id)) {
            if (distance < 5.0D) {
                score -= 30;
            }
            if (distance > 14.0D) {
                score += 25;
            }
        } else {
            if (distance > SPELL_RANGE) {
                return 0;
            }
            if (distance >= 7.0D && distance <= 22.0D) {
                score += 18;
            }
        }

        if (CONTROL.contains(id) && distance < 12.0D) {
            score += 28;
        }
        if ("chain_lightning".equals(id)) {
            score += Math.max(0, nearbyEnemies - 1) * 18;
        }
        // With three enemies an area spell gains 30; with one it only loses 12.
        if (AREA_ATTACKS.contains(id)) {
            score += Math.max(0, nearbyEnemies - 1) * 15;
            if (nearbyEnemies <= 1) {
                score -= 12;
            }
        }
        if ("arrow_volley".equals(id) && distance < 10.0D) {
            return 0;
        }
        if (("fire_breath".equals(id) || "dragon_breath".equals(id) || "poison_breath".equals(id)
                || "cone_of_cold".equals(id) || "electrocute".equals(id) || "ray_of_siphoning".equals(id))
                && distance > 12.0D) {
            return 0;
        }
        if ("ice_spikes".equals(id) && distance > 24.0D) {
            return 0;
        }
        if ("starfall".equals(id) && nearbyEnemies < 2) {
            score -= 25;
        }
        if ("black_hole".equals(id) && distance < 7.0D) {
            return 0;
        }
        if ("scorch".equals(id) && distance < 5.0D) {
            score -= 20;
        }
        if ("wisp".equals(id) && distance > SPELL_RANGE) {
            return 0;
        }
        if ("telekinesis".equals(id) && (distance < 7.0D || distance > 24.0D)) {
            return 0;
        }
        if ("raise_hell".equals(id) && distance > 8.0D) {
            return 0;
        }
        if ("wall_of_fire".equals(id) && (distance < 5.0D || distance > 24.0D)) {
            return 0;
        }
        return score;
    }

    @Nullable
    private LivingEntity chooseTargetForSpell(String id, LivingEntity enemy, @Nullable LivingEntity woundedAlly) {
        if (SELF_HEALS.contains(id) || "cleanse".equals(id) || "fortify".equals(id) || DEFENSE.contains(id)) {
            return this;
        }
        if (SUMMON_SPELLS.contains(id)) {
            return this;
        }
        if ("sacrifice".equals(id)) {
            return findOwnedSummonNear(enemy);
        }
        if ("cloud_of_regeneration".equals(id)) {
            return this;
        }
        if (ALLY_HEALS.contains(id) || "haste".equals(id)) {
            return woundedAlly != null ? woundedAlly : findNearestAlly();
        }
        return enemy;
    }

    @Nullable
    private LivingEntity findWoundedAlly() {
        return nearbyAllies().stream()
                .filter(ally -> ally.m_21223_() < ally.m_21233_() * 0.80F)
                .min(Comparator.comparingDouble(ally -> ally.m_21223_() / ally.m_21233_()))
                .orElse(null);
    }

    @Nullable
    private LivingEntity findNearestAlly() {
        return nearbyAllies().stream()
                .filter(ally -> ally != this)
                .min(Comparator.comparingDouble(this::m_20280_))
                .orElse(this);
    }

    /**
     * Searches a box grown by 16 blocks horizontally and 8 vertically, filtered by
     * isFriendlyEntity, which accepts the NPC itself.
     */
    private List<LivingEntity> nearbyAllies() {
        AABB area = m_20191_().m_82377_(16.0D, 8.0D, 16.0D);
        return m_9236_().m_6443_(LivingEntity.class, area, this::isFriendlyEntity);
    }

    private int countNearbyAllies() {
        return nearbyAllies().size();
    }

    private int countWoundedNearbyAllies() {
        return (int) nearbyAllies().stream()
                .filter(ally -> ally.m_21223_() < ally.m_21233_() * 0.80F)
                .count();
    }

    @Nullable
    private LivingEntity findOwnedSummonNear(@Nullable LivingEntity enemy) {
        if (!(m_9236_() instanceof ServerLevel serverLevel) || enemy == null) {
            return null;
        }
        return SummonManager.getSummons(this).stream()
                .map(serverLevel::m_8791_)
                .filter(LivingEntity.class::isInstance)
                .map(LivingEntity.class::cast)
                .filter(Entity::m_6084_)
                .filter(summon -> summon.m_20280_(enemy) <= 64.0D)
                .min(Comparator.comparingDouble(summon -> summon.m_20280_(enemy)))
                .orElse(null);
    }

    private boolean hasHarmfulEffectNearby() {
        // True when any nearby ally, the NPC included, has an effect whose m_19544_().m_19486_()
        // is false.
        return nearbyAllies().stream().anyMatch(ally -> ally.m_21220_().stream().anyMatch(effect -> !effect.m_19544_().m_19486_()));
    }

    /**
     * Asks spellcasting mobs directly and players through their MagicData; any other entity counts
     * as not casting.
     */
    private boolean isActivelyCasting(@Nullable LivingEntity entity) {
        if (entity instanceof IMagicEntity caster) {
            return caster.isCasting();
        }
        if (entity instanceof Player) {
            return MagicData.getPlayerMagicData(entity).isCasting();
        }
        return false;
    }

    /**
     * Accepts the NPC itself, its owner player, NPCs sharing the same owner, and its own summons;
     * all other cases defer to m_7307_. Note the Optional comparison for owned NPCs requires this
     * NPC to have an owner present.
     */
    private boolean isFriendlyEntity(LivingEntity entity) {
        if (entity == this) {
            return true;
        }
        if (entity instanceof Player player) {
            return getOwner().map(player.m_20148_()::equals).orElse(false);
        }
        if (entity instanceof PlayerOwnedNpcEntity owned) {
            return getOwner().isPresent() && getOwner().equals(owned.getOwner());
        }
        if (entity instanceof IMagicSummon summon) {
            return summon.getSummoner() == this;
        }
        return m_7307_(entity);
    }

    @Override
    public boolean m_7307_(Entity entity) {
        if (entity instanceof Player player && getOwner().map(player.m_20148_()::equals).orElse(false)) {
            return true;
        }
        if (entity instanceof PlayerOwnedNpcEntity owned && getOwner().isPresent() && getOwner().equals(owned.getOwner())) {
            return true;
        }
        if (entity instanceof IMagicSummon summon && summon.getSummoner() == this) {
            return true;
        }
        return super.m_7307_(entity);
    }

    private boolean isValidEnemy(LivingEntity entity) {
        // A player is excluded when its m_7500_ flag is set.
        return entity != null && entity.m_6084_() && !isFriendlyEntity(entity) && (!(entity instanceof Player player) || !player.m_7500_());
    }

    /**
     * Sets body, head and view rotation straight away from the difference of the two m_146892_
     * positions, then also aims the look control at the target, so spells cast this call already
     * face the target.
     */
    private void faceTargetImmediately(LivingEntity target) {
        Vec3 delta = target.m_146892_().m_82546_(m_146892_());
        double horizontal = Math.sqrt(delta.f_82479_ * delta.f_82479_ + delta.f_82481_ * delta.f_82481_);
        float yaw = (float) (Mth.m_14136_(delta.f_82481_, delta.f_82479_) * 57.2957763671875D) - 90.0F;
        float pitch = (float) -(Mth.m_14136_(delta.f_82480_, horizontal) * 57.2957763671875D);
        m_146922_(yaw);
        this.f_20885_ = yaw;
        this.f_20883_ = yaw;
        m_146926_(pitch);
        m_21563_().m_24960_(target, 360.0F, 360.0F);
    }

    public MagicData getMagicData() {
        return this.magicData;
    }

    /**
     * Only acts when f_46443_ is set. It mirrors the synced state into castingSpell and runs the
     * client pre-cast hook once, when casting starts after not casting; the hand comes from the
     * synced equipment slot, defaulting to the main hand.
     */
    public void setSyncedSpellData(SyncedSpellData syncedSpellData) {
        if (!m_9236_().f_46443_) {
            return;
        }
        boolean wasCasting = this.magicData.isCasting();
        this.magicData.setSyncedData(syncedSpellData);
        this.castingSpell = syncedSpellData.isCasting()
                ? new SpellData(SpellRegistry.getSpell(syncedSpellData.getCastingSpellId()), syncedSpellData.getCastingSpellLevel())
                : null;

        if (!wasCasting && this.castingSpell != null) {
            InteractionHand castingHand = SpellSelectionManager.OFFHAND.equals(syncedSpellData.getCastingEquipmentSlot())
                    ? InteractionHand.OFF_HAND
                    : InteractionHand.MAIN_HAND;
            this.castingSpell.getSpell().onClientPreCast(m_9236_(), this.castingSpell.getLevel(), this, castingHand, this.magicData);
        }
    }

    @Override
    public boolean isCasting() {
        return this.magicData.isCasting();
    }

    @Override
    public boolean isSpellcastingAnimation() {
        return isCasting();
    }

    public void initiateCastSpell(AbstractSpell spell, int spellLevel) {
        // External entry point: casts from the main-hand slot at the current m_5448_ target,
        // through the same checks as a goal-chosen cast.
        beginCast(new SpellChoice(spell, spellLevel, SpellSelectionManager.MAINHAND), m_5448_());
    }

    public void cancelCast() {
        // Does nothing when no spell is recorded, so MagicData is left untouched in that case.
        if (this.castingSpell != null) {
            finishCast(true);
        }
    }

    public void castComplete() {
        // Completes as not cancelled, applying cooldown and history; with no recorded spell it
        // only resets MagicData casting state.
        finishCast(false);
    }

    public void notifyDangerousProjectile(Projectile projectile) {
    }

    public boolean setTeleportLocationBehindTarget(int distance) {
        return false;
    }

    public void setBurningDashDirectionData() {
    }

    public boolean isDrinkingPotion() {
        return false;
    }

    public boolean getHasUsedSingleAttack() {
        return this.usedSingleAttack;
    }

    public void setHasUsedSingleAttack(boolean hasUsed) {
        this.usedSingleAttack = hasUsed;
    }

    public void startDrinkingPotion() {
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Writes only positive cooldowns and omits the list entirely when there are none.
        ListTag cooldownList = new ListTag();
        this.npcCooldowns.forEach((id, ticks) -> {
            if (ticks > 0) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Spell", id);
                entry.m_128405_("Ticks", ticks);
                cooldownList.add(entry);
            }
        });
        if (!cooldownList.isEmpty()) {
            tag.m_128365_(TAG_IRONS_COOLDOWNS, cooldownList);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        // Restores cooldowns with negatives raised to zero, then drops every transient cast,
        // repeat and fallback state. Clearing the hand cache to f_41583_ forces the next refresh
        // to see a change and reapply hand bonuses, and the pool is rebuilt at once so
        // isSpellcasterCombatant is correct right after loading.
        super.m_7378_(tag);
        this.npcCooldowns.clear();
        ListTag list = tag.m_128437_(TAG_IRONS_COOLDOWNS, 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            this.npcCooldowns.put(entry.m_128461_("Spell"), Math.max(0, entry.m_128451_("Ticks")));
        }
        this.magicData.resetCastingState();
        this.castingSpell = null;
        this.castingTarget = null;
        clearRepeatCast();
        this.forcedMeleeFallbackTicks = 0;
        clearHandMagicAttributes();
        this.cachedMainHand = ItemStack.f_41583_;
        this.cachedOffHand = ItemStack.f_41583_;
        rebuildSpellPool();
    }

    /**
     * Pairs a pool entry with its chosen target and final score for sorting and the weighted pick
     * in chooseSpell.
     */
    private static final class ScoredSpell {
        private final SpellChoice choice;
        @Nullable
        private final LivingEntity target;
        private final int score;

        private ScoredSpell(SpellChoice choice, @Nullable LivingEntity target, int score) {
            this.choice = choice;
            this.target = target;
            this.score = score;
        }

        private SpellChoice choice() { return choice; }
        @Nullable private LivingEntity target() { return target; }
        private int score() { return score; }
    }

    /**
     * Result of chooseSpell: the spell to cast and the target to pass to beginCast, which may be
     * the NPC itself.
     */
    private static final class SpellSelection {
        private final SpellChoice choice;
        @Nullable
        private final LivingEntity target;

        private SpellSelection(SpellChoice choice, @Nullable LivingEntity target) {
            this.choice = choice;
            this.target = target;
        }

        private SpellChoice choice() { return choice; }
        @Nullable private LivingEntity target() { return target; }
    }

    /**
     * Ranged casting behaviour that runs only while the pool is non-empty, the enemy is alive and
     * the melee goal is not allowed, so the two never run together.
     */
    private final class SpellbookCastingGoal extends Goal {
        private LivingEntity enemy;

        /**
         * Claims the MOVE and LOOK flags so other goals using them cannot steer the NPC during
         * casting.
         */
        private SpellbookCastingGoal() {
            m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            this.enemy = IronsCombatNpcEntity.this.m_5448_();
            return !IronsCombatNpcEntity.this.spellPool.isEmpty() && this.enemy != null && this.enemy.m_6084_()
                    && !IronsCombatNpcEntity.this.canUseMeleeCombatGoal();
        }

        @Override
        public boolean m_8045_() {
            this.enemy = IronsCombatNpcEntity.this.m_5448_();
            return !IronsCombatNpcEntity.this.spellPool.isEmpty() && this.enemy != null && this.enemy.m_6084_()
                    && !IronsCombatNpcEntity.this.canUseMeleeCombatGoal();
        }

        @Override
        public void m_8037_() {
            this.enemy = IronsCombatNpcEntity.this.m_5448_();
            if (this.enemy == null) {
                return;
            }

            IronsCombatNpcEntity.this.faceTargetImmediately(this.enemy);
            double distanceSqr = IronsCombatNpcEntity.this.m_20280_(this.enemy);
            if (IronsCombatNpcEntity.this.isCasting()) {
                IronsCombatNpcEntity.this.m_21573_().m_26573_();
                return;
            }
            if (IronsCombatNpcEntity.this.repeatSpell != null) {
                IronsCombatNpcEntity.this.m_21573_().m_26573_();
                return;
            }
            if (distanceSqr > SPELL_RANGE * SPELL_RANGE || !IronsCombatNpcEntity.this.m_21574_().m_148306_(this.enemy)) {
                IronsCombatNpcEntity.this.m_21573_().m_5624_(this.enemy, IronsCombatNpcEntity.this.playerSprintNavigationSpeed());
                return;
            }
            if (distanceSqr < 36.0D) {
                Vec3 away = DefaultRandomPos.m_148407_(IronsCombatNpcEntity.this, 10, 4, this.enemy.m_20182_());
                if (away != null) {
                    IronsCombatNpcEntity.this.m_21573_().m_26519_(away.f_82479_, away.f_82480_, away.f_82481_, IronsCombatNpcEntity.this.playerSprintNavigationSpeed());
                }
            } else {
                IronsCombatNpcEntity.this.m_21573_().m_26573_();
            }

            if (IronsCombatNpcEntity.this.globalCastDelay <= 0) {
                SpellSelection selection = IronsCombatNpcEntity.this.chooseSpell(this.enemy);
                if (selection != null) {
                    IronsCombatNpcEntity.this.beginCast(selection.choice(), selection.target());
                } else if (distanceSqr > 81.0D && IronsCombatNpcEntity.this.hasReadyCloseRangeSpell()) {
                    IronsCombatNpcEntity.this.m_21573_().m_5624_(this.enemy, IronsCombatNpcEntity.this.playerSprintNavigationSpeed());
                }
            }
        }
    }

    /**
     * The equipment slot string is handed to MagicData.initiateCast and later decides which hand
     * the client pre-cast uses.
     */
    private record SpellChoice(AbstractSpell spell, int level, String equipmentSlot) {
    }

    /**
     * Remembers which attribute received which generated UUID so the bonus can be removed later.
     */
    private record AppliedMagicModifier(Attribute attribute, UUID uuid) {
    }
}
