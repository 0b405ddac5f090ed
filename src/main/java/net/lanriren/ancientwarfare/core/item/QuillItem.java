/*
 * NPC researcher tool that also acts as a light weapon, with durability taken from its tier. In
 * the main hand it adds a fixed attack-damage modifier. It loses one durability per hit and two
 * per block with non-zero hardness, and it is always enchantable.
 */
package net.lanriren.ancientwarfare.core.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.lanriren.ancientwarfare.core.common.npc.NpcProfessionTool;

import org.jetbrains.annotations.Nullable;

public class QuillItem extends Item implements NpcProfessionTool {

	/**
	 * Built once per instance in the constructor and returned only for the main hand.
	 */
	private final Multimap<Attribute, AttributeModifier> defaultModifiers;

	public QuillItem(Tier tier) {
		// Durability equals the tier's use count.
		super(new Properties().m_41503_(tier.m_6609_()));

		ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
		// Uses the shared base attack damage UUID, and the amount is 1 plus the tier's damage
		// bonus; for example, a bonus of 2.0 gives +3.0.
		builder.put(Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", 1.0 + tier.m_6631_(),
				AttributeModifier.Operation.ADDITION));
		defaultModifiers = builder.build();
	}

	@Override
	public ToolRole npcToolRole() {
		return ToolRole.RESEARCHER;
	}

	@Override
	public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
		if (slot == EquipmentSlot.MAINHAND) {
			return defaultModifiers;
		}
		return super.m_7167_(slot);
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		// Each hit costs one durability, and when the quill breaks the main-hand break effect is
		// shown.
		stack.m_41622_(1, attacker, p -> p.m_21166_(EquipmentSlot.MAINHAND));
		return true;
	}

	@Override
	public boolean m_6813_(ItemStack stack, Level world, BlockState state, BlockPos pos, LivingEntity living) {
		// Only blocks with non-zero hardness cost durability, two per block and only on the
		// server, so instantly broken blocks are free.
		if (!world.f_46443_ && state.m_60800_(world, pos) != 0.0F) {
			stack.m_41622_(2, living, p -> p.m_21166_(EquipmentSlot.MAINHAND));
		}
		return true;
	}

	@Override
	public boolean m_8120_(ItemStack stack) {
		// Enchantable whatever the stack's state.
		return true;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.ancientwarfare.quill.work_mode"));
		tooltip.add(Component.m_237115_("tooltip.ancientwarfare.quill.porting_note"));
	}

}
