/*
 * A melee weapon for NPCs, with tier-based damage, a set attack speed, a reach value and an on-hit
 * effect taken from NpcWeaponEffect.
 */
package net.lanriren.ancientwarfare.core.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.lanriren.ancientwarfare.core.common.npc.NpcWeaponEffect;

public class NpcWeaponItem extends Item {

    /**
     * Main-hand-only modifiers, built once in the constructor.
     */
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;
    /**
     * Stored here and only exposed through reach(), so other code reads it.
     */
    private final float reach;
    private final NpcWeaponEffect effect;

    /**
     * The tier sets durability, while the caller's properties object is extended and handed to the
     * base item.
     */
    public NpcWeaponItem(Tier tier, double attackOffset, double attackSpeed, float reach, NpcWeaponEffect effect,
            Item.Properties properties) {
        super(properties.m_41503_(tier.m_6609_()));
        this.reach = reach;
        this.effect = effect;

        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        // Damage bonus is the tier's attack bonus plus attackOffset; for example, a tier bonus of
        // 3 with offset 2.0 gives +5.
        builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Weapon modifier",
                (double) tier.m_6631_() + attackOffset, AttributeModifier.Operation.ADDITION));
        // attackSpeed is added as given, so callers pass a negative value to slow the swing.
        builder.put(Attributes.f_22283_, new AttributeModifier(f_41375_, "Weapon modifier",
                attackSpeed, AttributeModifier.Operation.ADDITION));
        defaultModifiers = builder.build();
    }

    public float reach() {
        return reach;
    }

    public NpcWeaponEffect effect() {
        return effect;
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Effects apply before durability loss, and NpcWeaponEffect values not listed do nothing
        // extra.
        switch (effect) {
            case ICE -> {
                // ICE applies two effects, lasting 50 and 150 ticks, which is 2.5 and 7.5 seconds.
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 50));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 150));
            }
            case WITHER -> target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 100));
            // Knockback strength 0.8, with the direction given by the attacker-minus-target offset
            // in x and z.
            case CLUB_KNOCKBACK -> target.m_147240_(0.8D, attacker.m_20185_() - target.m_20185_(),
                    attacker.m_20189_() - target.m_20189_());
            default -> {
            }
        }
        // One durability point per hit whatever the effect; a broken weapon shows the main-hand
        // break effect.
        stack.m_41622_(1, attacker, entity -> entity.m_21166_(EquipmentSlot.MAINHAND));
        return true;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }
}
