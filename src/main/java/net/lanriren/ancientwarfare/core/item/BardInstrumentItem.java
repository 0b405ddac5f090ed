/*
 * An item whose instrument kind is stored as a string id under the "instrument" key of the stack's
 * tag. create builds a stack of the registered BARD_INSTRUMENT item and writes a type. getType
 * reads that type back, and it drives both the translated name and the sound played on use. The
 * sound is played only when level.f_46443_ is false, and the returned result is built from the
 * same flag.
 */
package net.lanriren.ancientwarfare.core.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.lanriren.ancientwarfare.core.common.npc.BardInstrumentType;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;

public class BardInstrumentItem extends Item
{
    /**
     * setType writes under this key and getType reads from it, so both must use the same string or
     * stored stacks fall back or misread their type.
     */
    private static final String INSTRUMENT_TAG = "instrument";

    public BardInstrumentItem()
    {
        super(new Item.Properties().m_41487_(1));
    }

    public static ItemStack create(BardInstrumentType type)
    {
        ItemStack stack = new ItemStack(AWCoreRegistryAccess.item(AWCoreIds.BARD_INSTRUMENT));
        setType(stack, type);
        return stack;
    }

    public static BardInstrumentType getType(ItemStack stack)
    {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag at all reads as LUTE. If a tag exists but lacks the key, whatever
        // m_128461_ returns is passed to BardInstrumentType.byId as it stands.
        return tag == null ? BardInstrumentType.LUTE : BardInstrumentType.byId(tag.m_128461_(INSTRUMENT_TAG));
    }

    public static void setType(ItemStack stack, BardInstrumentType type)
    {
        // Stores type.id(), which is the same form getType hands to byId, so the two methods must
        // agree on the id format.
        stack.m_41784_().m_128359_(INSTRUMENT_TAG, type.id());
    }

    @Override
    public Component m_7626_(ItemStack stack)
    {
        // The translation key ends in the type id, so each BardInstrumentType id needs its own
        // language entry under "item.ancientwarfare.bard_instrument.".
        return Component.m_237115_("item.ancientwarfare.bard_instrument." + getType(stack).id());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand)
    {
        ItemStack stack = player.m_21120_(hand);
        if(!level.f_46443_)
        {
            // Plays at the player's block position with volume 2.0 and pitch 1.0, using the sound
            // chosen for the stack's stored type.
            level.m_5594_(null, player.m_20183_(), soundFor(getType(stack)), SoundSource.PLAYERS, 2.0f, 1.0f);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity)
    {
        // Answers true for every stack and entity, and reads neither argument.
        return true;
    }

    private SoundEvent soundFor(BardInstrumentType type)
    {
        // This switch expression has no default, so adding a BardInstrumentType constant without a
        // case here stops compilation.
        return switch(type)
                {
                    case LUTE -> SoundEvents.f_12209_.m_203334_();
                    case FLUTE -> SoundEvents.f_12212_.m_203334_();
                    case HARP -> SoundEvents.f_12214_.m_203334_();
                    case DRUM -> SoundEvents.f_12208_.m_203334_();
                };
    }
}
