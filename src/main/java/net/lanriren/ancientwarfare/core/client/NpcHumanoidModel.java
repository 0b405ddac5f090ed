/*
 * Poses a humanoid model for NPC entities each time m_6973_ is called. Arm poses are first chosen
 * from shielding or item use, then the inherited implementation runs, and afterwards at most one
 * of a swordsman combo, spellcasting or melee-attack pose overwrites selected rotations. A worker
 * swing may follow and overwrite the f_102811_ rotations again. Every helper writes straight into
 * the model's shared part fields, so later writes in a call win, and any field a helper leaves
 * alone keeps the value the inherited call gave it.
 */
package net.lanriren.ancientwarfare.core.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.lanriren.ancientwarfare.core.entity.CombatNpcEntity;
import net.lanriren.ancientwarfare.core.entity.FactionSpellcasterNpcEntity;
import net.lanriren.ancientwarfare.core.entity.NpcBaseEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.entity.WorkerNpcEntity;

public class NpcHumanoidModel<T extends NpcBaseEntity> extends HumanoidModel<T> {

    public NpcHumanoidModel(ModelPart root) {
        super(root);
    }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        // f_102609_ is true when m_20159_() holds, or when a player-owned NPC reports itself as a
        // logical dragon rider.
        this.f_102609_ = entity.m_20159_() || entity instanceof PlayerOwnedNpcEntity owned && owned.isLogicalDragonRider();
        // Both arm poses are reset to EMPTY on every call so that a pose from a previous call does
        // not carry over. Only shielding or item use replaces them.
        this.f_102816_ = HumanoidModel.ArmPose.EMPTY;
        this.f_102815_ = HumanoidModel.ArmPose.EMPTY;
        if (entity.isShielding()) {
            // BLOCK goes to f_102815_ when m_5737_() is RIGHT and to f_102816_ otherwise. That is
            // the opposite field from where a main-hand ranged pose lands for the same m_5737_().
            if (entity.m_5737_() == HumanoidArm.RIGHT) {
                this.f_102815_ = HumanoidModel.ArmPose.BLOCK;
            } else {
                this.f_102816_ = HumanoidModel.ArmPose.BLOCK;
            }
        } else if (entity.m_6117_()) {
            HumanoidModel.ArmPose pose = this.rangedArmPose(entity);
            boolean usingMainHand = entity.m_7655_() == InteractionHand.MAIN_HAND;
            // Worked cases: main hand with RIGHT gives true, off hand with RIGHT gives false, and
            // off hand with LEFT gives true. So the pose lands in f_102816_ exactly when the hand
            // in use maps to RIGHT.
            boolean poseOnRightArm = usingMainHand ? entity.m_5737_() == HumanoidArm.RIGHT : entity.m_5737_() == HumanoidArm.LEFT;
            if (poseOnRightArm) {
                this.f_102816_ = pose;
            } else {
                this.f_102815_ = pose;
            }
        }
        // Runs after the arm poses are chosen so the inherited call works with them in place, and
        // before the overrides below so their assignments replace its results.
        super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
        // Only one branch runs, and a positive combo step outranks spellcasting, which outranks
        // melee ticks. The second CombatNpcEntity test is reached only when the combo step is zero
        // or less.
        if (entity instanceof CombatNpcEntity combat && combat.getSwordsmanComboStep() > 0) {
            this.applySwordsmanComboPose(combat);
        } else if (entity instanceof CombatNpcEntity spellcastingCombat && spellcastingCombat.isSpellcastingAnimation()) {
            this.applySpellcastingPose(spellcastingCombat, ageInTicks);
        } else if (entity instanceof FactionSpellcasterNpcEntity spellcaster && spellcaster.isSpellcastingAnimation()) {
            this.applySpellcastingPose(ageInTicks);
        } else if (entity.getMeleeAttackAnimationTicks() > 0) {
            this.applyMeleeAttackPose(entity);
        }
        // Applied last, so while working and while m_21324_(0.0F) is at most 0.01 it replaces
        // whatever f_102811_ rotation the branches above wrote. f_104203_ is -1.05 plus the swing
        // term, so a swing term of 0.65 gives -0.40.
        if (entity instanceof WorkerNpcEntity worker && worker.isWorkingAnimation() && entity.m_21324_(0.0F) <= 0.01F) {
            // Driven by f_19797_ rather than the ageInTicks parameter, scaled by 0.35.
            float work = entity.f_19797_ * 0.35F;
            float swing = Mth.m_14031_(work) * 0.65F;
            this.f_102811_.f_104203_ = -1.05F + swing;
            this.f_102811_.f_104204_ = -0.12F;
            this.f_102811_.f_104205_ = 0.08F;
        }
    }

    /**
     * Ignores the entity and defers to the shared overload, so combat NPCs and faction
     * spellcasters get an identical pose.
     */
    private void applySpellcastingPose(CombatNpcEntity entity, float ageInTicks) {
        this.applySpellcastingPose(ageInTicks);
    }

    /**
     * wave is added to f_102811_.f_104203_ and subtracted from f_102812_.f_104203_, so the two
     * move in opposite directions around -1.28 and -1.18. With wave 0.08 they become -1.20 and
     * -1.26, and the f_104204_ and f_104205_ values are mirrored in sign between the two parts.
     */
    private void applySpellcastingPose(float ageInTicks) {
        float wave = Mth.m_14031_(ageInTicks * 0.18F) * 0.08F;
        this.f_102810_.f_104204_ = Mth.m_14031_(ageInTicks * 0.08F) * 0.06F;
        this.f_102811_.f_104203_ = -1.28F + wave;
        this.f_102811_.f_104204_ = -0.24F;
        this.f_102811_.f_104205_ = 0.16F;
        this.f_102812_.f_104203_ = -1.18F - wave;
        this.f_102812_.f_104204_ = 0.24F;
        this.f_102812_.f_104205_ = -0.16F;
    }

    private void applyMeleeAttackPose(T entity) {
        // progress is (12 - ticks) / 11 passed through m_14036_ with bounds 0 and 1. A count of 12
        // gives 0, 7 gives 5/11, about 0.45, and 1 gives 1.
        float progress = Mth.m_14036_((12.0F - entity.getMeleeAttackAnimationTicks()) / 11.0F, 0.0F, 1.0F);
        float swing = Mth.m_14031_(progress * ((float) Math.PI));
        boolean rightHanded = entity.m_5737_() == HumanoidArm.RIGHT;
        // armDirection mirrors the twist of f_102810_. With swing 1, a right-handed NPC gets
        // f_102810_.f_104204_ = -0.32 and a left-handed one gets 0.32.
        float armDirection = rightHanded ? 1.0F : -1.0F;
        this.f_102810_.f_104204_ = -armDirection * swing * 0.32F;
        // Subtracts 45% of that twist from the f_102808_ value left by the inherited call instead
        // of overwriting it, so a twist of -0.32 raises it by 0.144.
        this.f_102808_.f_104204_ -= this.f_102810_.f_104204_ * 0.45F;
        // Only the part on the m_5737_() side is moved. With swing 1 the right-handed values are
        // -2.40, 0.30 and -0.20, and the left-handed branch gives -2.40, -0.30 and 0.20.
        if (rightHanded) {
            this.f_102811_.f_104203_ = -0.65F - swing * 1.75F;
            this.f_102811_.f_104204_ = -0.55F + swing * 0.85F;
            this.f_102811_.f_104205_ = 0.28F - swing * 0.48F;
        } else {
            this.f_102812_.f_104203_ = -0.65F - swing * 1.75F;
            this.f_102812_.f_104204_ = 0.55F - swing * 0.85F;
            this.f_102812_.f_104205_ = -0.28F + swing * 0.48F;
        }
    }

    private void applySwordsmanComboPose(CombatNpcEntity entity) {
        // swing is m_14031_ of the m_14116_ of m_21324_(0.0F), times pi. The step picks a fixed
        // target pose, and swing scales only the terms that multiply it.
        float progress = entity.m_21324_(0.0F);
        float swing = Mth.m_14031_(Mth.m_14116_(progress) * ((float) Math.PI));
        int step = entity.getSwordsmanComboStep();
        // Each case writes only some of f_104203_, f_104204_ and f_104205_, and the rest keep the
        // inherited call's values. Step zero never arrives because the caller requires a positive
        // step, and steps above 22 fall to default, leaving the model as the inherited call set
        // it.
        switch(step) {
            case 1:
                this.f_102811_.f_104203_ = -1.15F - swing * 0.95F;
                this.f_102811_.f_104204_ = -0.55F + swing * 0.35F;
                this.f_102811_.f_104205_ = 0.18F;
                this.f_102812_.f_104203_ = -0.35F;
                this.f_102812_.f_104204_ = 0.3F;
                break;
            case 2:
                this.f_102811_.f_104203_ = -1.05F - swing * 0.9F;
                this.f_102811_.f_104204_ = 0.6F - swing * 0.4F;
                this.f_102811_.f_104205_ = -0.2F;
                this.f_102812_.f_104203_ = -0.45F;
                this.f_102812_.f_104204_ = -0.25F;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                // Steps 3 to 6 share one pose. With swing 1, f_102811_.f_104203_ is -1.20 and
                // f_102812_.f_104203_ is -0.80.
                this.f_102811_.f_104203_ = -1.75F + swing * 0.55F;
                this.f_102811_.f_104204_ = 0.0F;
                this.f_102811_.f_104205_ = 0.0F;
                this.f_102812_.f_104203_ = -1.15F + swing * 0.35F;
                this.f_102812_.f_104204_ = 0.15F;
                break;
            case 7:
                // The sign follows the parity of the entity id: even gives 1, odd gives -1. It
                // mirrors the yaw of both parts between entities and stays fixed across ticks.
                float direction = (entity.m_19879_() & 1) == 0 ? 1.0F : -1.0F;
                this.f_102811_.f_104203_ = -1.4F - swing * 0.75F;
                this.f_102811_.f_104204_ = direction * (0.85F - swing * 0.35F);
                this.f_102811_.f_104205_ = -direction * 0.25F;
                this.f_102812_.f_104203_ = -0.65F;
                this.f_102812_.f_104204_ = -direction * 0.35F;
                break;
            case 8:
                this.f_102811_.f_104203_ = -1.6F - swing * 0.7F;
                this.f_102811_.f_104204_ = -0.85F + swing * 1.35F;
                this.f_102811_.f_104205_ = 0.3F;
                this.f_102812_.f_104203_ = -0.8F;
                this.f_102812_.f_104204_ = 0.4F;
                break;
            case 9:
                this.f_102810_.f_104203_ = 0.3F;
                this.f_102811_.f_104203_ = -1.7F - swing * 0.45F;
                this.f_102811_.f_104204_ = 0.65F;
                this.f_102811_.f_104205_ = -0.35F;
                this.f_102812_.f_104203_ = -1.1F;
                this.f_102812_.f_104204_ = -0.45F;
                break;
            case 10:
                this.f_102811_.f_104203_ = -2.55F + swing * 1.15F;
                this.f_102811_.f_104204_ = 0.15F;
                this.f_102811_.f_104205_ = 0.35F;
                this.f_102812_.f_104203_ = -1.1F;
                this.f_102812_.f_104204_ = -0.2F;
                break;
            case 11:
            case 12:
                this.f_102810_.f_104203_ = -0.2F;
                this.f_102811_.f_104203_ = -2.75F + swing * 0.55F;
                this.f_102811_.f_104204_ = 0.10F;
                this.f_102812_.f_104203_ = -1.65F;
                this.f_102812_.f_104204_ = -0.15F;
                break;
            case 13:
                this.f_102810_.f_104203_ = -0.1F;
                this.f_102811_.f_104203_ = -1.75F - swing * 0.55F;
                this.f_102811_.f_104204_ = -0.55F;
                this.f_102811_.f_104205_ = 0.2F;
                this.f_102812_.f_104203_ = -0.85F;
                this.f_102812_.f_104204_ = 0.35F;
                break;
            case 14:
                this.f_102810_.f_104203_ = -0.12F;
                this.f_102811_.f_104203_ = -1.6F - swing * 0.6F;
                this.f_102811_.f_104204_ = 0.6F;
                this.f_102811_.f_104205_ = -0.25F;
                this.f_102812_.f_104203_ = -0.9F;
                this.f_102812_.f_104204_ = -0.3F;
                break;
            case 15:
            case 17:
                this.f_102810_.f_104203_ = 0.22F;
                this.f_102811_.f_104203_ = -2.65F + swing * 0.75F;
                this.f_102811_.f_104204_ = 0.05F;
                this.f_102812_.f_104203_ = -1.45F;
                this.f_102812_.f_104204_ = 0.1F;
                break;
            case 16:
                this.f_102810_.f_104203_ = -0.28F;
                this.f_102811_.f_104203_ = -2.45F + swing * 0.45F;
                this.f_102811_.f_104204_ = -0.25F;
                this.f_102811_.f_104205_ = 0.20F;
                this.f_102812_.f_104203_ = -1.5F;
                this.f_102812_.f_104204_ = 0.2F;
                break;
            case 18:
                this.f_102810_.f_104203_ = 0.55F;
                // Unlike the other steps, this one adds to the inherited f_102808_ value rather
                // than replacing it. It is also the only step that sets f_102813_ and f_102814_,
                // in opposite directions.
                this.f_102808_.f_104203_ += 0.2F;
                this.f_102811_.f_104203_ = -2.8F + swing * 0.3F;
                this.f_102811_.f_104204_ = 0.05F;
                this.f_102812_.f_104203_ = -2.15F;
                this.f_102812_.f_104204_ = -0.1F;
                this.f_102813_.f_104203_ = -0.35F;
                this.f_102814_.f_104203_ = 0.35F;
                break;
            case 19:
                this.f_102810_.f_104204_ = -0.18F;
                // Step 19 uses no swing term, so it holds a static pose whatever m_21324_ returns,
                // as does step 21.
                this.f_102811_.f_104203_ = -1.85F;
                this.f_102811_.f_104204_ = 0.72F;
                this.f_102811_.f_104205_ = -0.38F;
                this.f_102812_.f_104203_ = -1.15F;
                this.f_102812_.f_104204_ = -0.55F;
                this.f_102812_.f_104205_ = 0.28F;
                break;
            case 20:
                // The only step whose f_102810_.f_104204_ depends on swing. At swing 1 the
                // f_102811_ values become -0.90 and 0.50.
                this.f_102810_.f_104204_ = swing * 0.45F;
                this.f_102811_.f_104203_ = -2.35F + swing * 1.45F;
                this.f_102811_.f_104204_ = -0.75F + swing * 1.25F;
                this.f_102811_.f_104205_ = 0.22F;
                this.f_102812_.f_104203_ = -1.25F + swing * 0.35F;
                this.f_102812_.f_104204_ = 0.35F;
                break;
            case 21:
                this.f_102810_.f_104203_ = 0.35F;
                this.f_102811_.f_104203_ = -1.45F;
                this.f_102811_.f_104204_ = -0.08F;
                this.f_102811_.f_104205_ = -0.12F;
                this.f_102812_.f_104203_ = -1.25F;
                this.f_102812_.f_104204_ = 0.12F;
                break;
            case 22:
                this.f_102810_.f_104203_ = -0.12F;
                this.f_102811_.f_104203_ = -2.75F + swing * 1.65F;
                this.f_102811_.f_104204_ = 0.05F;
                this.f_102812_.f_104203_ = -1.7F + swing * 0.65F;
                this.f_102812_.f_104204_ = -0.18F;
                break;
            default:
                break;
        }
    }

    /**
     * Tests the m_41720_() of m_21211_(): a bow gives BOW_AND_ARROW, a crossbow gives
     * CROSSBOW_CHARGE, and anything else falls back to ITEM.
     */
    private HumanoidModel.ArmPose rangedArmPose(T entity) {
        if (entity.m_21211_().m_41720_() instanceof BowItem) {
            return HumanoidModel.ArmPose.BOW_AND_ARROW;
        }
        if (entity.m_21211_().m_41720_() instanceof CrossbowItem) {
            return HumanoidModel.ArmPose.CROSSBOW_CHARGE;
        }
        return HumanoidModel.ArmPose.ITEM;
    }
}
