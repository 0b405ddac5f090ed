/*
 * Lets combat NPCs wield SlashBlade blades by driving the blade's capability state (combo
 * sequence, proud souls, target, durability) and performing melee hits, charged slash arts and
 * summoned-sword arts for them. Most entry points first confirm the mod is loaded, through
 * isSlashBlade or AWCorePlatform.isModLoaded, and wrap SlashBlade calls in try/catch so that
 * failures become false or SLASH_ART_NONE, some with a logged warning. A charged art runs in three
 * steps: canUseChargedSlashArt gates it, beginChargedSlashArt resolves the art and pays costs,
 * then tickChargedSlashArt is called with each execution tick up to
 * getChargedSlashArtExecutionTicks, dealing damage through performTechniqueHit or spawned drives.
 * Every spawned drive and summoned sword is marked with a boolean tag and the target's m_19879_
 * value in its persistent data. The class keeps no mutable fields; all state lives on the blade
 * stack and on entities.
 */
package net.lanriren.ancientwarfare.core.compat;

import java.util.EnumSet;

import mods.flammpfeil.slashblade.SlashBlade;
import mods.flammpfeil.slashblade.SlashBladeConfig;
import mods.flammpfeil.slashblade.ability.StunManager;
import mods.flammpfeil.slashblade.capability.inputstate.CapabilityInputState;
import mods.flammpfeil.slashblade.capability.inputstate.IInputState;
import mods.flammpfeil.slashblade.capability.slashblade.ISlashBladeState;
import mods.flammpfeil.slashblade.entity.EntityAbstractSummonedSword;
import mods.flammpfeil.slashblade.entity.EntityBlisteringSwords;
import mods.flammpfeil.slashblade.entity.EntityDrive;
import mods.flammpfeil.slashblade.entity.EntityHeavyRainSwords;
import mods.flammpfeil.slashblade.entity.EntitySpiralSwords;
import mods.flammpfeil.slashblade.entity.EntityStormSwords;
import mods.flammpfeil.slashblade.item.ItemSlashBlade;
import mods.flammpfeil.slashblade.item.SwordType;
import mods.flammpfeil.slashblade.registry.ComboStateRegistry;
import mods.flammpfeil.slashblade.slasharts.SlashArts;
import mods.flammpfeil.slashblade.slasharts.SlashArts.ArtsType;
import mods.flammpfeil.slashblade.util.AttackManager;
import mods.flammpfeil.slashblade.util.InputCommand;
import mods.flammpfeil.slashblade.util.KnockBacks;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.phys.Vec3;
import net.lanriren.ancientwarfare.core.AncientWarfareCore;
import net.lanriren.ancientwarfare.core.common.platform.AWCorePlatform;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;

/**
 * Non-instantiable holder of static helpers; callers pass the int codes below and get int or
 * boolean results back, so they need no SlashBlade types of their own.
 */
final class SlashBladeCompatImpl {
    /**
     * Used only for AWCorePlatform.isModLoaded; slashArtFromId checks the registry namespace
     * against its own string literal.
     */
    private static final String MOD_ID = "slashblade";

    /**
     * Move codes passed by callers. comboForMove maps codes 2 to 18 to specific combo ids, while
     * MOVE_A1, codes from MOVE_CHARGE upward and unknown values all fall to COMBO_A1;
     * setTechniqueState skips any code at or above MOVE_CHARGE.
     */
    public static final int MOVE_A1 = 1;
    public static final int MOVE_A2 = 2;
    public static final int MOVE_A3 = 3;
    public static final int MOVE_A4 = 4;
    public static final int MOVE_A4_EX = 5;
    public static final int MOVE_A5_EX = 6;
    public static final int MOVE_COMBO_B = 7;
    public static final int MOVE_COMBO_C = 8;
    public static final int MOVE_RAPID_SLASH = 9;
    public static final int MOVE_UPPERSLASH = 10;
    public static final int MOVE_UPPERSLASH_JUMP = 11;
    public static final int MOVE_RISING_STAR = 12;
    public static final int MOVE_AERIAL_A1 = 13;
    public static final int MOVE_AERIAL_A2 = 14;
    public static final int MOVE_AERIAL_A3 = 15;
    public static final int MOVE_AERIAL_B3 = 16;
    public static final int MOVE_AERIAL_B4 = 17;
    public static final int MOVE_AERIAL_CLEAVE = 18;
    public static final int MOVE_CHARGE = 19;
    public static final int MOVE_SLASH_ART = 20;
    public static final int MOVE_SLASH_ART_THRUST = 21;
    public static final int MOVE_SLASH_ART_RANGED = 22;

    /**
     * Knockback codes read by applyTechniqueKnockback; KNOCKBACK_NONE and any unlisted value
     * restore the target's pre-hit motion.
     */
    public static final int KNOCKBACK_NONE = 0;
    public static final int KNOCKBACK_TOSS = 1;
    public static final int KNOCKBACK_SMASH = 2;
    public static final int KNOCKBACK_METEOR = 3;

    /**
     * Art codes for performSummonedSwordArt; only SUMMONED_SWORD_BASIC is charged
     * SUMMON_SWORD_COST, and any code outside 2 to 5 spawns the basic sword.
     */
    public static final int SUMMONED_SWORD_BASIC = 1;
    public static final int SUMMONED_SWORD_SPIRAL = 2;
    public static final int SUMMONED_SWORD_STORM = 3;
    public static final int SUMMONED_SWORD_BLISTERING = 4;
    public static final int SUMMONED_SWORD_HEAVY_RAIN = 5;
    /**
     * Charge tiers choose the SlashBlade ArtsType in beginChargedSlashArt and the damage scale in
     * tickChargedSlashArt: 1.0, 1.18 and 1.55.
     */
    public static final int CHARGE_NORMAL = 1;
    public static final int CHARGE_JUST = 2;
    public static final int CHARGE_SUPER = 3;
    /**
     * Slash-art codes produced by slashArtFromId from the blade's registry path; SLASH_ART_NONE
     * doubles as the failure result of getHeldSlashArt and beginChargedSlashArt.
     */
    public static final int SLASH_ART_NONE = 0;
    public static final int SLASH_ART_JUDGEMENT_CUT = 1;
    public static final int SLASH_ART_SAKURA_END = 2;
    public static final int SLASH_ART_VOID_SLASH = 3;
    public static final int SLASH_ART_CIRCLE_SLASH = 4;
    public static final int SLASH_ART_DRIVE_VERTICAL = 5;
    public static final int SLASH_ART_DRIVE_HORIZONTAL = 6;
    public static final int SLASH_ART_WAVE_EDGE = 7;
    public static final int SLASH_ART_PIERCING = 8;
    /**
     * Written into the persistent data of every drive and summoned sword this class spawns: a true
     * flag and the target's m_19879_ value.
     */
    public static final String NPC_SUMMONED_SWORD_TAG = "ancientwarfareNpcSummonedSword";
    public static final String NPC_SUMMONED_SWORD_TARGET_TAG = "ancientwarfareNpcSummonedSwordTarget";

    /**
     * Stun lengths applied only after a landed hit; stunDurationForMove picks the heavy value for
     * two moves.
     */
    private static final int DEFAULT_STUN_TICKS = 10;
    private static final int HEAVY_STUN_TICKS = 15;

    private SlashBladeCompatImpl() {}

    /**
     * Checks the loaded-mod flag before the instanceof so ItemSlashBlade is never touched without
     * the mod; the LinkageError catch covers a class that still fails to link. Also false for null
     * or when m_41619_ reports true.
     */
    public static boolean isSlashBlade(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !AWCorePlatform.isModLoaded(MOD_ID)) {
            return false;
        }
        try {
            return stack.m_41720_() instanceof ItemSlashBlade;
        } catch (LinkageError e) {
            return false;
        }
    }

    /**
     * Keeps a swordsman NPC's blade at full durability and repairs it when it is broken
     * but not sealed.
     */
    public static void preserveNpcBladeDurability(LivingEntity holder) {
        // Applies only to CombatNpcEntity swordsmen and returns early when the level's f_46443_
        // flag is set.
        if (!(holder instanceof CombatNpcEntity npc) || !npc.isSwordsman() || holder.m_9236_().f_46443_) {
            return;
        }

        ItemStack blade = holder.m_21205_();
        if (!isSlashBlade(blade)) {
            return;
        }

        try {
            blade.getCapability(ItemSlashBlade.BLADESTATE).ifPresent(capability -> {
                ISlashBladeState state = (ISlashBladeState) capability;
                // Damage is zeroed both in the blade state here and through m_41721_ on the stack
                // below; the broken flag is cleared only for unsealed blades, so a sealed broken
                // blade stays broken.
                state.setDamage(0);
                if (state.isBroken() && !state.isSealed()) {
                    state.setBroken(false);
                }
            });
            // Runs outside the lambda, so the stack is reset even when the blade has no BLADESTATE
            // capability.
            blade.m_41721_(0);
        } catch (Throwable e) {
            AncientWarfareCore.LOG.warn("Failed to preserve SlashBlade NPC durability", e);
        }
    }

    /**
     * comboStep 2 and 3 pick A2 and A3; any other value, including 0, 1 or 4, plays A1. Damage
     * ratio is fixed at 0.44 with KNOCKBACK_NONE, so the target's motion is restored after the
     * hit.
     */
    public static boolean performGroundCombo(LivingEntity attacker, Entity target, int comboStep) {
        int move = switch (comboStep) {
            case 2 -> MOVE_A2;
            case 3 -> MOVE_A3;
            default -> MOVE_A1;
        };
        return performTechniqueHit(attacker, target, move, 0.44F, KNOCKBACK_NONE);
    }

    /**
     * Writes the combo sequence and last action time before attacking so AttackManager sees the
     * chosen move. Returns false on a failed guard, a missing capability or an exception, and true
     * once the attack call completes, whether or not it landed.
     */
    public static boolean performTechniqueHit(LivingEntity attacker, Entity target, int move, float damageRatio, int knockback) {
        if (attacker == null || target == null || attacker.m_9236_().f_46443_ || !isSlashBlade(attacker.m_21205_())) {
            return false;
        }
        try {
            ItemStack blade = attacker.m_21205_();
            ResourceLocation combo = comboForMove(move);
            boolean hasState = blade.getCapability(ItemSlashBlade.BLADESTATE).map(capability -> {
                ISlashBladeState state = (ISlashBladeState) capability;
                state.setComboSeq(combo);
                state.setLastActionTime(attacker.m_9236_().m_46467_());
                return true;
            }).orElse(false);
            if (!hasState) {
                return false;
            }

            // Non-living targets get zero baselines and skip the landed-hit check entirely, so
            // they receive neither knockback handling nor stun.
            float healthBefore = target instanceof LivingEntity livingTarget ? livingTarget.m_21223_() : 0.0F;
            float absorptionBefore = target instanceof LivingEntity livingTarget ? livingTarget.m_6103_() : 0.0F;
            int hurtTimeBefore = target instanceof LivingEntity livingTarget ? livingTarget.f_20916_ : 0;
            // Captured before the attack so applyTechniqueKnockback can restore or blend against
            // the motion the hit produced.
            Vec3 motionBefore = target.m_20184_();

            // Health, absorption and hurt time are compared afterwards to tell whether the hit landed.
            AttackManager.doMeleeAttack(attacker, target, true, false, damageRatio);
            if (target instanceof LivingEntity livingTarget) {
                // Any one change counts as landed. Example: health 20 to 20 but absorption 4 to 0
                // is a hit, because absorbed damage leaves health unchanged.
                boolean hitSucceeded = livingTarget.m_21223_() < healthBefore
                        || livingTarget.m_6103_() < absorptionBefore
                        || livingTarget.f_20916_ > hurtTimeBefore;
                if (hitSucceeded) {
                    applyTechniqueKnockback(livingTarget, motionBefore, knockback);
                    // Knockback and stun run only for landed hits; a missed hit leaves whatever
                    // motion the attack call set.
                    StunManager.setStun(livingTarget, stunDurationForMove(move));
                }
            }
            // True even when the hit did not land; callers cannot tell a miss from a hit by this
            // value.
            return true;
        } catch (Throwable e) {
            AncientWarfareCore.LOG.warn("Failed to perform SlashBlade NPC combo", e);
            return false;
        }
    }

    /**
     * Mark an NPC's blade as having performed a technique using the same combo state
     * SlashBlade uses internally.
     */
    public static boolean setTechniqueState(LivingEntity attacker, int move) {
        // Same combo-state write as performTechniqueHit, without dealing damage.
        if (attacker == null || attacker.m_9236_().f_46443_ || !isSlashBlade(attacker.m_21205_())) {
            return false;
        }
        try {
            // Any code from MOVE_CHARGE (19) upward returns true without writing anything,
            // including codes above MOVE_SLASH_ART_RANGED.
            if (move >= MOVE_CHARGE) {
                // Charge and slash-art moves have no combo state to set here.
                return true;
            }
            ResourceLocation combo = comboForMove(move);
            return attacker.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).map(capability -> {
                ISlashBladeState state = (ISlashBladeState) capability;
                state.setComboSeq(combo);
                state.setLastActionTime(attacker.m_9236_().m_46467_());
                return true;
            }).orElse(false);
        } catch (Throwable e) {
            AncientWarfareCore.LOG.warn("Failed to update SlashBlade NPC technique state", e);
            return false;
        }
    }

    /**
     * Thin guard around AttackManager.isPowered; an exception reads as not powered.
     */
    public static boolean isPowered(LivingEntity attacker) {
        if (attacker == null || !isSlashBlade(attacker.m_21205_())) {
            return false;
        }
        try {
            return AttackManager.isPowered(attacker);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Requires a positive f_44988_ enchantment level, the BEWITCHED sword type and a blade that is
     * neither broken nor sealed; a missing capability yields false.
     */
    public static boolean canUseSummonedSwordArts(LivingEntity attacker) {
        if (attacker == null || !isSlashBlade(attacker.m_21205_())) {
            return false;
        }
        try {
            ItemStack blade = attacker.m_21205_();
            // The same enchantment level becomes each summoned sword's damage in
            // performSummonedSwordArt.
            if (blade.getEnchantmentLevel(Enchantments.f_44988_) <= 0) {
                return false;
            }
            if (!SwordType.from(blade).contains(SwordType.BEWITCHED)) {
                return false;
            }
            return blade.getCapability(ItemSlashBlade.BLADESTATE)
                    .map(capability -> {
                        ISlashBladeState state = (ISlashBladeState) capability;
                        return !state.isBroken() && !state.isSealed();
                    })
                    .orElse(false);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Requires m_20096_ true, m_20159_ false, a positive f_44972_ enchantment level and an
     * unbroken, unsealed blade.
     */
    public static boolean canUseThornsGuard(LivingEntity attacker) {
        if (attacker == null || !attacker.m_20096_() || attacker.m_20159_()
                || !isSlashBlade(attacker.m_21205_())) {
            return false;
        }
        try {
            ItemStack blade = attacker.m_21205_();
            if (blade.getEnchantmentLevel(Enchantments.f_44972_) <= 0) {
                return false;
            }
            return blade.getCapability(ItemSlashBlade.BLADESTATE)
                    .map(capability -> {
                        ISlashBladeState state = (ISlashBladeState) capability;
                        return !state.isBroken() && !state.isSealed();
                    })
                    .orElse(false);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Mirrors the guard as a held sneak command in the NPC's InputState capability and
     * sets its sneaking flag.
     */
    public static void setThornsGuardInput(LivingEntity attacker, boolean guarding) {
        if (attacker == null || !AWCorePlatform.isModLoaded(MOD_ID)) {
            return;
        }
        try {
            attacker.getCapability(CapabilityInputState.INPUT_STATE).ifPresent(capability -> {
                IInputState input = (IInputState) capability;
                if (guarding) {
                    // Set.add is true only when SNEAK was absent, so the press time is stamped
                    // once when the guard starts and is not refreshed by repeated calls.
                    if (input.getCommands().add(InputCommand.SNEAK)) {
                        // Record when sneak was pressed.
                        input.getLastPressTimes().put(InputCommand.SNEAK, attacker.m_9236_().m_46467_());
                    }
                    // Movement commands are stripped on every guarding call, so they cannot
                    // accumulate while SNEAK is held.
                    input.getCommands().removeAll(InputCommand.move);
                } else {
                    input.getCommands().remove(InputCommand.SNEAK);
                }
            });
            // Outside the lambda, so the flag follows guarding even when the entity lacks the
            // InputState capability.
            attacker.m_20260_(guarding);
        } catch (Throwable e) {
            AncientWarfareCore.LOG.warn("Failed to update SlashBlade NPC guard input", e);
        }
    }

    /**
     * Reads the registry key of the blade's slash art; a key outside the slashblade namespace or
     * with an unrecognised path gives SLASH_ART_NONE.
     */
    public static int getHeldSlashArt(LivingEntity attacker) {
        if (attacker == null || !isSlashBlade(attacker.m_21205_())) {
            return SLASH_ART_NONE;
        }
        try {
            return attacker.m_21205_().getCapability(ItemSlashBlade.BLADESTATE)
                    .map(capability -> {
                        ISlashBladeState state = (ISlashBladeState) capability;
                        return slashArtFromId(SlashArts.getRegistryKey(state.getSlashArts()));
                    })
                    .orElse(SLASH_ART_NONE);
        } catch (Throwable e) {
            return SLASH_ART_NONE;
        }
    }

    /**
     * Every tier needs an unbroken, unsealed ENCHANTED blade holding a recognised art and m_20159_
     * false. CHARGE_SUPER also needs m_20096_ true, zero blade damage, and both BEWITCHED and
     * FIERCEREDGE types.
     */
    public static boolean canUseChargedSlashArt(LivingEntity attacker, int chargeType) {
        if (attacker == null || attacker.m_20159_() || !isSlashBlade(attacker.m_21205_())) {
            return false;
        }
        try {
            ItemStack blade = attacker.m_21205_();
            return blade.getCapability(ItemSlashBlade.BLADESTATE).map(capability -> {
                ISlashBladeState state = (ISlashBladeState) capability;
                EnumSet<SwordType> swordTypes = SwordType.from(blade);
                if (state.isBroken() || state.isSealed()
                        || !swordTypes.contains(SwordType.ENCHANTED)
                        || getHeldSlashArt(attacker) == SLASH_ART_NONE) {
                    return false;
                }
                if (chargeType == CHARGE_SUPER) {
                    return attacker.m_20096_() && state.getDamage() <= 0
                            && swordTypes.contains(SwordType.BEWITCHED)
                            && swordTypes.contains(SwordType.FIERCEREDGE);
                }
                return true;
            }).orElse(false);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Returns the art code the caller should then tick, or SLASH_ART_NONE if the gate fails,
     * SlashBlade's doArts yields no combo, or the held art is unrecognised.
     */
    public static int beginChargedSlashArt(LivingEntity attacker, LivingEntity target, int chargeType) {
        if (attacker == null || target == null || attacker.m_9236_().f_46443_
                || !target.m_6084_() || !canUseChargedSlashArt(attacker, chargeType)) {
            return SLASH_ART_NONE;
        }
        try {
            ItemStack blade = attacker.m_21205_();
            return blade.getCapability(ItemSlashBlade.BLADESTATE).map(capability -> {
                ISlashBladeState state = (ISlashBladeState) capability;
                // CHARGE_SUPER maps to Super, CHARGE_JUST to Jackpot, and every other value,
                // including CHARGE_NORMAL, to Success.
                ArtsType nativeType = chargeType == CHARGE_SUPER ? ArtsType.Super
                        : (chargeType == CHARGE_JUST ? ArtsType.Jackpot : ArtsType.Success);
                ResourceLocation nativeCombo = state.getSlashArts().doArts(nativeType, attacker);
                // A null or NONE combo from doArts means SlashBlade rejected the art for this
                // tier, so nothing is paid or played.
                if (nativeCombo == null || nativeCombo.equals(ComboStateRegistry.NONE.getId())) {
                    return SLASH_ART_NONE;
                }

                // A super charge always reports Judgement Cut whatever art the blade holds; other
                // tiers report the held art.
                int art = chargeType == CHARGE_SUPER
                        ? SLASH_ART_JUDGEMENT_CUT
                        : slashArtFromId(SlashArts.getRegistryKey(state.getSlashArts()));
                if (art == SLASH_ART_NONE) {
                    return SLASH_ART_NONE;
                }
                state.setTargetEntityId(target);
                // Super charges cost no proud souls. Other tiers deduct the cost only when
                // affordable and proceed either way: count 15 against cost 20 stays at 15 and the
                // art still begins.
                if (chargeType != CHARGE_SUPER) {
                    int cost = state.getSlashArts().getProudSoulCost();
                    if (state.getProudSoulCount() >= cost) {
                        state.setProudSoulCount(state.getProudSoulCount() - cost);
                    }
                }
                attacker.m_21011_(InteractionHand.MAIN_HAND, true);
                attacker.m_9236_().m_5594_(null, attacker.m_20183_(), SoundEvents.f_12520_,
                        SoundSource.PLAYERS, 0.8F, chargeType == CHARGE_SUPER ? 0.65F : 0.9F);
                return art;
            }).orElse(SLASH_ART_NONE);
        } catch (Throwable e) {
            AncientWarfareCore.LOG.warn("Failed to begin SlashBlade NPC charged art", e);
            return SLASH_ART_NONE;
        }
    }

    /**
     * Called once per execution tick by the caller. Returns true when no hit was due or a hit
     * completed, and false on failed guards, an unknown art, an exception, or a false result from
     * performTechniqueHit.
     */
    public static boolean tickChargedSlashArt(LivingEntity attacker, LivingEntity target, int art, int chargeType, int executionTick) {
        if (attacker == null || target == null || attacker.m_9236_().f_46443_ || !target.m_6084_()
                || !isSlashBlade(attacker.m_21205_())) {
            return false;
        }
        // Example: a Just-tier Sakura End finisher deals 0.76 × 1.18 ≈ 0.897 damage ratio.
        float tierScale = chargeType == CHARGE_SUPER ? 1.55F : (chargeType == CHARGE_JUST ? 1.18F : 1.0F);
        try {
            switch (art) {
                case SLASH_ART_JUDGEMENT_CUT -> {
                    int interval = chargeType == CHARGE_SUPER ? 3 : 4;
                    int strikes = chargeType == CHARGE_SUPER ? 5 : (chargeType == CHARGE_JUST ? 3 : 2);
                    // Strikes start at tick 2, one every interval ticks. Normal hits ticks 2 and
                    // 6, Just 2, 6 and 10, Super 2, 5, 8, 11 and 14, all inside the 16 or 24
                    // execution ticks.
                    if (executionTick >= 2 && executionTick < 2 + interval * strikes && (executionTick - 2) % interval == 0) {
                        spawnTargetBurst(attacker, target, chargeType == CHARGE_SUPER ? 18 : 10);
                        return performTechniqueHit(attacker, target, MOVE_SLASH_ART, 0.48F * tierScale, KNOCKBACK_NONE);
                    }
                    return true;
                }
                case SLASH_ART_SAKURA_END -> {
                    // Two strikes, the second at tick 8 and heavier.
                    if (executionTick == 2 || executionTick == 8) {
                        spawnTargetBurst(attacker, target, 8);
                        return performTechniqueHit(attacker, target, MOVE_SLASH_ART, (executionTick == 8 ? 0.76F : 0.5F) * tierScale, KNOCKBACK_NONE);
                    }
                    return true;
                }
                case SLASH_ART_VOID_SLASH -> {
                    // Three strikes at ticks 13, 17 and 21, within its 28-tick run.
                    if (executionTick == 13 || executionTick == 17 || executionTick == 21) {
                        spawnTargetBurst(attacker, target, 12);
                        return performTechniqueHit(attacker, target, MOVE_SLASH_ART, 0.62F * tierScale, KNOCKBACK_NONE);
                    }
                    return true;
                }
                case SLASH_ART_CIRCLE_SLASH -> {
                    // Four light strikes at ticks 4, 6, 8 and 10.
                    if (executionTick >= 4 && executionTick <= 10 && executionTick % 2 == 0) {
                        spawnTargetBurst(attacker, target, 6);
                        return performTechniqueHit(attacker, target, MOVE_SLASH_ART, 0.325F * tierScale, KNOCKBACK_NONE);
                    }
                    return true;
                }
                case SLASH_ART_DRIVE_VERTICAL -> {
                    if (executionTick == 3) {
                        // One drive at tick 3; the vertical and horizontal variants differ only in
                        // roll, -90 versus 0.
                        spawnDrive(attacker, target, -90.0F, 1.5D * tierScale, 2.0F, 14, true);
                    }
                    return true;
                }
                case SLASH_ART_DRIVE_HORIZONTAL -> {
                    if (executionTick == 3) {
                        spawnDrive(attacker, target, 0.0F, 1.5D * tierScale, 2.0F, 14, true);
                    }
                    return true;
                }
                case SLASH_ART_WAVE_EDGE -> {
                    if (executionTick == 3) {
                        // Five drives at roll 90 with speeds 0.65, 0.77, 0.89, 1.01 and 1.13, so
                        // they spread out along the path.
                        for (int i = 0; i < 5; i++) {
                            spawnDrive(attacker, target, 90.0F, 0.4D * tierScale, 0.65F + i * 0.12F, 24, false);
                        }
                    }
                    return true;
                }
                case SLASH_ART_PIERCING -> {
                    // Thrusts at ticks 3, 5 and 7, each only while attacker.m_20280_(target) is at
                    // most 30.25; the last thrust tosses the target.
                    if (executionTick >= 3 && executionTick <= 7 && executionTick % 2 == 1
                            && attacker.m_20280_(target) <= 30.25D) {
                        return performTechniqueHit(attacker, target, MOVE_SLASH_ART_THRUST,
                                0.52F * tierScale, executionTick == 7 ? KNOCKBACK_TOSS : KNOCKBACK_NONE);
                    }
                    return true;
                }
                default -> {
                    return false;
                }
            }
        } catch (Throwable e) {
            AncientWarfareCore.LOG.warn("Failed to tick SlashBlade NPC charged art", e);
            return false;
        }
    }

    /**
     * Judgement Cut runs 24 ticks on Super and 16 otherwise, Void Slash 28, Sakura End and Circle
     * Slash 16; everything else, including drives, Piercing and unknown codes, gets 12, which
     * still covers their last scheduled tick.
     */
    public static int getChargedSlashArtExecutionTicks(int art, int chargeType) {
        if (art == SLASH_ART_JUDGEMENT_CUT) return chargeType == CHARGE_SUPER ? 24 : 16;
        if (art == SLASH_ART_VOID_SLASH) return 28;
        if (art == SLASH_ART_SAKURA_END || art == SLASH_ART_CIRCLE_SLASH) return 16;
        return 12;
    }

    /**
     * Piercing uses the thrust pose, the three drive-based arts the ranged pose, and all others
     * the generic slash-art pose.
     */
    public static int getSlashArtPose(int art) {
        if (art == SLASH_ART_PIERCING) return MOVE_SLASH_ART_THRUST;
        if (art == SLASH_ART_DRIVE_VERTICAL || art == SLASH_ART_DRIVE_HORIZONTAL || art == SLASH_ART_WAVE_EDGE) {
            return MOVE_SLASH_ART_RANGED;
        }
        return MOVE_SLASH_ART;
    }

    public static boolean isPiercingSlashArt(int art) {
        return art == SLASH_ART_PIERCING;
    }

    public static void emitChargedSlashArtParticles(LivingEntity attacker, int chargeType) {
        // Does nothing outside a ServerLevel; attacker is not null-checked here.
        if (!(attacker.m_9236_() instanceof ServerLevel serverLevel)) return;
        // Super uses eight particles of a different type, the other tiers four.
        int count = chargeType == CHARGE_SUPER ? 8 : 4;
        serverLevel.m_8767_(chargeType == CHARGE_SUPER ? ParticleTypes.f_123789_ : ParticleTypes.f_123809_,
                attacker.m_20185_(), attacker.m_20186_() + attacker.m_20192_() * 0.65D, attacker.m_20189_(),
                count, 0.45D, 0.65D, 0.45D, 0.03D);
    }

    private static int slashArtFromId(ResourceLocation id) {
        // Only the literal "slashblade" namespace maps; arts from other namespaces read as none.
        if (id == null || !"slashblade".equals(id.m_135827_())) {
            return SLASH_ART_NONE;
        }
        return switch (id.m_135815_()) {
            case "judgement_cut" -> SLASH_ART_JUDGEMENT_CUT;
            case "sakura_end" -> SLASH_ART_SAKURA_END;
            case "void_slash" -> SLASH_ART_VOID_SLASH;
            case "circle_slash" -> SLASH_ART_CIRCLE_SLASH;
            case "drive_vertical" -> SLASH_ART_DRIVE_VERTICAL;
            case "drive_horizontal" -> SLASH_ART_DRIVE_HORIZONTAL;
            case "wave_edge" -> SLASH_ART_WAVE_EDGE;
            case "piercing" -> SLASH_ART_PIERCING;
            default -> SLASH_ART_NONE;
        };
    }

    private static void spawnTargetBurst(LivingEntity attacker, LivingEntity target, int count) {
        if (!(attacker.m_9236_() instanceof ServerLevel serverLevel)) return;
        // The burst is centred at 0.55 of target m_20206_, with horizontal spread at least 0.2 so
        // small targets still show a visible cloud.
        serverLevel.m_8767_(ParticleTypes.f_123766_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.55D,
                target.m_20189_(), count, Math.max(0.2D, target.m_20205_() * 0.45D), target.m_20206_() * 0.35D,
                Math.max(0.2D, target.m_20205_() * 0.45D), 0.02D);
    }

    private static void spawnDrive(LivingEntity attacker, LivingEntity target, float roll,
            double damage, float speed, int lifetime, boolean critical) {
        EntityDrive drive = new EntityDrive(SlashBlade.RegistryEvents.Drive, attacker.m_9236_());
        // Origin sits 0.35 ahead of m_146892_ along m_20154_; the aim adds 0.35 of target motion
        // on top of the 0.18 already in targetPoint.
        Vec3 origin = attacker.m_146892_().m_82549_(attacker.m_20154_().m_82490_(0.35D));
        Vec3 aim = targetPoint(target).m_82549_(target.m_20184_().m_82490_(0.35D));
        Vec3 direction = aim.m_82546_(origin);
        // A near-zero vector would give m_6686_ no direction, so the attacker's m_20154_ is used
        // instead.
        if (direction.m_82556_() < 1.0E-6D) direction = attacker.m_20154_();

        drive.m_6034_(origin.f_82479_, origin.f_82480_, origin.f_82481_);
        drive.m_5602_(attacker);
        drive.setDamage(damage);
        drive.setSpeed(speed);
        drive.setRotationRoll(roll);
        drive.setLifetime(lifetime);
        drive.setIsCritical(critical);
        // Uses KnockBacks.cancel for the drive itself.
        drive.setKnockBack(KnockBacks.cancel);
        // If the blade lacks BLADESTATE, the drive keeps its own default colour.
        attacker.m_21205_().getCapability(ItemSlashBlade.BLADESTATE).ifPresent(capability -> {
            ISlashBladeState state = (ISlashBladeState) capability;
            drive.setColor(state.getColorCode());
        });
        drive.getPersistentData().m_128379_(NPC_SUMMONED_SWORD_TAG, true);
        drive.getPersistentData().m_128405_(NPC_SUMMONED_SWORD_TARGET_TAG, target.m_19879_());
        // Fired with zero inaccuracy at the given speed, after every setting is in place and
        // before it is added to the level.
        drive.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, speed, 0.0F);
        attacker.m_9236_().m_7967_(drive);
    }

    /**
     * Pays the proud-soul cost of a summoned-sword art and spawns its sword entities
     * aimed at the target.
     */
    public static boolean performSummonedSwordArt(LivingEntity attacker, LivingEntity target, int art) {
        // Pays the cost only when the whole count can cover it, then spawns the chosen pattern and
        // plays a sound. Returns false without spawning or paying when the gate, the cost check or
        // the capability fails.
        if (attacker == null || target == null || attacker.m_9236_().f_46443_
                || !target.m_6084_() || !canUseSummonedSwordArts(attacker)) {
            return false;
        }
        try {
            ItemStack blade = attacker.m_21205_();
            int power = blade.getEnchantmentLevel(Enchantments.f_44988_);
            // Basic sword uses SUMMON_SWORD_COST; every other code, even one that falls back to
            // the basic spawn, uses SUMMON_SWORD_ART_COST.
            int cost = art == SUMMONED_SWORD_BASIC
                    ? SlashBladeConfig.SUMMON_SWORD_COST.get()
                    : SlashBladeConfig.SUMMON_SWORD_ART_COST.get();
            return blade.getCapability(ItemSlashBlade.BLADESTATE).map(capability -> {
                ISlashBladeState state = (ISlashBladeState) capability;
                // Example: 10 proud souls against cost 12 returns false with nothing deducted or
                // spawned.
                if (state.getProudSoulCount() < cost) return false;
                state.setProudSoulCount(state.getProudSoulCount() - cost);
                state.setTargetEntityId(target);
                int color = state.getColorCode();
                switch (art) {
                    case SUMMONED_SWORD_SPIRAL -> spawnSpiralSwords(attacker, target, power, color);
                    case SUMMONED_SWORD_STORM -> spawnStormSwords(attacker, target, power, color);
                    case SUMMONED_SWORD_BLISTERING -> spawnBlisteringSwords(attacker, target, power, color);
                    case SUMMONED_SWORD_HEAVY_RAIN -> spawnHeavyRainSwords(attacker, target, power, color);
                    default -> spawnBasicSummonedSword(attacker, target, power, color);
                }
                attacker.m_9236_().m_5594_(null, attacker.m_20183_(), SoundEvents.f_11757_,
                        SoundSource.PLAYERS, 0.35F, 1.35F + attacker.m_217043_().m_188501_() * 0.2F);
                return true;
            }).orElse(false);
        } catch (Throwable e) {
            AncientWarfareCore.LOG.warn("Failed to perform SlashBlade NPC summoned-sword art", e);
            return false;
        }
    }

    /**
     * Offsets 0.85 to one side or the other by the parity of f_19797_, so successive casts
     * alternate sides.
     */
    private static void spawnBasicSummonedSword(LivingEntity attacker, LivingEntity target, int power, int color) {
        EntityAbstractSummonedSword sword = new EntityAbstractSummonedSword(SlashBlade.RegistryEvents.SummonedSword, attacker.m_9236_());
        Vec3 side = horizontalSide(attacker);
        Vec3 pos = attacker.m_146892_().m_82549_(side.m_82490_(attacker.f_19797_ % 2 == 0 ? 0.85D : -0.85D));
        configureAndShoot(sword, attacker, target, power, color, pos, targetPoint(target), 3.10F, 0.15F);
    }

    /**
     * Six swords on a ring of radius 1.8 around the attacker, every other one raised 0.35; delays
     * 360/6 × i give 0, 60, 120, 180, 240 and 300.
     */
    private static void spawnSpiralSwords(LivingEntity attacker, LivingEntity target, int power, int color) {
        int count = 6;
        Vec3 center = attacker.m_20182_().m_82520_(0.0D, attacker.m_20192_() * 0.55D, 0.0D);
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            Vec3 pos = center.m_82520_(Math.cos(angle) * 1.8D, (i % 2) * 0.35D, Math.sin(angle) * 1.8D);
            EntitySpiralSwords sword = new EntitySpiralSwords(SlashBlade.RegistryEvents.SpiralSwords, attacker.m_9236_());
            sword.doFire();
            sword.setDelay(360 / count * i);
            configureAndShoot(sword, attacker, target, power, color, pos, targetPoint(target), 3.0F, 0.35F);
        }
    }

    /**
     * Same ring layout as the spiral swords but centred on the target, radius 3.6, and lifted 0.5
     * or 1.1.
     */
    private static void spawnStormSwords(LivingEntity attacker, LivingEntity target, int power, int color) {
        int count = 6;
        Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            Vec3 pos = center.m_82520_(Math.cos(angle) * 3.6D, 0.5D + (i % 2) * 0.6D, Math.sin(angle) * 3.6D);
            EntityStormSwords sword = new EntityStormSwords(SlashBlade.RegistryEvents.StormSwords, attacker.m_9236_());
            sword.doFire();
            sword.setDelay(360 / count * i);
            configureAndShoot(sword, attacker, target, power, color, pos, targetPoint(target), 2.8F, 0.2F);
        }
    }

    /**
     * Lateral offsets (i − 2.5) × 0.38 give −0.95, −0.57, −0.19, 0.19, 0.57 and 0.95; heights
     * alternate −0.14 and +0.14; delay equals the index.
     */
    private static void spawnBlisteringSwords(LivingEntity attacker, LivingEntity target, int power, int color) {
        int count = 6;
        Vec3 center = attacker.m_146892_();
        Vec3 side = horizontalSide(attacker);
        for (int i = 0; i < count; i++) {
            double lateral = (i - (count - 1) * 0.5D) * 0.38D;
            Vec3 pos = center.m_82549_(side.m_82490_(lateral)).m_82520_(0.0D, (i % 2) * 0.28D - 0.14D, 0.0D);
            EntityBlisteringSwords sword = new EntityBlisteringSwords(
                    SlashBlade.RegistryEvents.BlisteringSwords, attacker.m_9236_());
            sword.doFire();
            sword.setDelay(i);
            configureAndShoot(sword, attacker, target, power, color, pos, targetPoint(target), 3.25F, 0.30F);
        }
    }

    /**
     * Sword 0 sits directly over the predicted point; others use radius 1.3 + (i % 3) × 0.55, so
     * 1.85, 2.4, 1.3 and repeating, at 7.0 or 7.7 above. All aim at the predicted point, which
     * leads the target by 0.45 of its motion plus targetPoint's 0.18.
     */
    private static void spawnHeavyRainSwords(LivingEntity attacker, LivingEntity target, int power, int color) {
        int count = 9;
        Vec3 predicted = targetPoint(target).m_82549_(target.m_20184_().m_82490_(0.45D));
        for (int i = 0; i < count; i++) {
            double angle = Math.PI * 2.0D * i / count;
            double radius = i == 0 ? 0.0D : 1.3D + (i % 3) * 0.55D;
            Vec3 pos = predicted.m_82520_(Math.cos(angle) * radius, 7.0D + (i % 2) * 0.7D, Math.sin(angle) * radius);
            EntityHeavyRainSwords sword = new EntityHeavyRainSwords(
                    SlashBlade.RegistryEvents.HeavyRainSwords, attacker.m_9236_());
            sword.doFire();
            sword.setDelay(i);
            configureAndShoot(sword, attacker, target, power, color, pos, predicted, 4.0F, 0.35F);
        }
    }

    /**
     * Shared by every summoned sword: position is set first because the aim direction is measured
     * from it; damage equals the enchantment level and roll is random.
     */
    private static void configureAndShoot(EntityAbstractSummonedSword sword, LivingEntity attacker,
                                          LivingEntity target, int power, int color, Vec3 position,
                                          Vec3 aim, float velocity, float inaccuracy) {
        sword.m_146884_(position);
        sword.m_5602_(attacker);
        sword.setColor(color);
        sword.setRoll(attacker.m_217043_().m_188501_() * 360.0F);
        sword.setDamage(power);
        sword.getPersistentData().m_128379_(NPC_SUMMONED_SWORD_TAG, true);
        sword.getPersistentData().m_128405_(NPC_SUMMONED_SWORD_TARGET_TAG, target.m_19879_());
        Vec3 direction = aim.m_82546_(position);
        // Same near-zero fallback as in spawnDrive, so the shot always has a direction.
        if (direction.m_82556_() < 1.0E-6D) direction = attacker.m_20154_();
        sword.m_6686_(direction.f_82479_, direction.f_82480_, direction.f_82481_, velocity, inaccuracy);
        attacker.m_9236_().m_7967_(sword);
    }

    /**
     * Aims at 0.55 of m_20206_ above the target's position, led by 0.18 of its current motion.
     */
    private static Vec3 targetPoint(LivingEntity target) {
        return target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D)
                .m_82549_(target.m_20184_().m_82490_(0.18D));
    }

    /**
     * (−z, 0, x) is the look vector turned a quarter turn in the horizontal plane: look (1, 0, 0)
     * gives (0, 0, 1). A straight up or down look gives zero, so (1, 0, 0) is used.
     */
    private static Vec3 horizontalSide(LivingEntity attacker) {
        Vec3 look = attacker.m_20154_();
        Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        return side.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : side.m_82541_();
    }

    /** Map a move constant to SlashBlade's combo state id. */
    private static ResourceLocation comboForMove(int move) {
        // MOVE_A5_EX maps to COMBO_A5 and MOVE_COMBO_B to COMBO_B1; slash-art and charge moves
        // fall to COMBO_A1, which is what performTechniqueHit writes during charged-art hits.
        return switch (move) {
            case MOVE_A2 -> ComboStateRegistry.COMBO_A2.getId();
            case MOVE_A3 -> ComboStateRegistry.COMBO_A3.getId();
            case MOVE_A4 -> ComboStateRegistry.COMBO_A4.getId();
            case MOVE_A4_EX -> ComboStateRegistry.COMBO_A4_EX.getId();
            case MOVE_A5_EX -> ComboStateRegistry.COMBO_A5.getId();
            case MOVE_COMBO_B -> ComboStateRegistry.COMBO_B1.getId();
            case MOVE_COMBO_C -> ComboStateRegistry.COMBO_C.getId();
            case MOVE_RAPID_SLASH -> ComboStateRegistry.RAPID_SLASH.getId();
            case MOVE_UPPERSLASH -> ComboStateRegistry.UPPERSLASH.getId();
            case MOVE_UPPERSLASH_JUMP -> ComboStateRegistry.UPPERSLASH_JUMP.getId();
            case MOVE_RISING_STAR -> ComboStateRegistry.RISING_STAR.getId();
            case MOVE_AERIAL_A1 -> ComboStateRegistry.AERIAL_RAVE_A1.getId();
            case MOVE_AERIAL_A2 -> ComboStateRegistry.AERIAL_RAVE_A2.getId();
            case MOVE_AERIAL_A3 -> ComboStateRegistry.AERIAL_RAVE_A3.getId();
            case MOVE_AERIAL_B3 -> ComboStateRegistry.AERIAL_RAVE_B3.getId();
            case MOVE_AERIAL_B4 -> ComboStateRegistry.AERIAL_RAVE_B4.getId();
            case MOVE_AERIAL_CLEAVE -> ComboStateRegistry.AERIAL_CLEAVE.getId();
            default -> ComboStateRegistry.COMBO_A1.getId();
        };
    }

    /**
     * Aerial cleave and upperslash stun for 15 ticks; every other move, slash arts included, for
     * 10.
     */
    private static int stunDurationForMove(int move) {
        return switch (move) {
            case MOVE_AERIAL_CLEAVE, MOVE_UPPERSLASH -> HEAVY_STUN_TICKS;
            default -> DEFAULT_STUN_TICKS;
        };
    }

    /**
     * Toss keeps pre-hit horizontal motion and lifts vertical to at least 0.75. Smash keeps a
     * quarter of the hit's horizontal change: x from 0 to 0.8 becomes 0.2. Meteor forces vertical
     * to at most −1.25. The rest restore pre-hit motion.
     */
    private static void applyTechniqueKnockback(LivingEntity target, Vec3 motionBefore, int knockback) {
        Vec3 motionAfter = target.m_20184_();
        if (knockback == KNOCKBACK_TOSS) {
            target.m_20334_(motionBefore.f_82479_, Math.max(motionBefore.f_82480_, 0.75D),
                    motionBefore.f_82481_);
            target.m_6853_(false);
        } else if (knockback == KNOCKBACK_SMASH) {
            double x = motionBefore.f_82479_ + (motionAfter.f_82479_ - motionBefore.f_82479_) * 0.25D;
            double z = motionBefore.f_82481_ + (motionAfter.f_82481_ - motionBefore.f_82481_) * 0.25D;
            target.m_20334_(x, motionBefore.f_82480_, z);
        } else if (knockback == KNOCKBACK_METEOR) {
            target.m_20334_(motionBefore.f_82479_, Math.min(motionBefore.f_82480_, -1.25D),
                    motionBefore.f_82481_);
            target.m_6853_(false);
        } else {
            target.m_20256_(motionBefore);
        }
        target.f_19812_ = true;
    }
}
