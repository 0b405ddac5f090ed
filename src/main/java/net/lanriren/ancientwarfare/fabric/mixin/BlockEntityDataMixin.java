/*
 * Gives each BlockEntity an extra CompoundTag, reachable through CommonBlockEntityDataHolder, and
 * carries it through two injected methods. The injection at the end of m_183515_ writes it under
 * the "AncientWarfareData" key of the tag that method received. The injection at the end of
 * m_142466_ replaces it from that key, or with a new tag when the key is absent.
 */
package net.lanriren.ancientwarfare.fabric.mixin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.lanriren.ancientwarfare.core.common.platform.CommonBlockEntityDataHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockEntity.class)
public abstract class BlockEntityDataMixin implements CommonBlockEntityDataHolder {
	@Unique
	private static final String ANCIENTWARFARE_DATA_TAG = "AncientWarfareData";

	@Unique
	private CompoundTag ancientwarfare$data = new CompoundTag();

	@Inject(method = "m_183515_", at = @At("TAIL"))
	private void ancientwarfare$saveData(CompoundTag tag, CallbackInfo callback) {
		// The key is written only when m_128456_ returns false for the held tag; otherwise the
		// outgoing tag is left as the method made it.
		if (!ancientwarfare$data.m_128456_()) {
			tag.m_128365_(ANCIENTWARFARE_DATA_TAG, ancientwarfare$data.m_6426_());
		}
	}

	@Inject(method = "m_142466_", at = @At("TAIL"))
	private void ancientwarfare$loadData(CompoundTag tag, CallbackInfo callback) {
		// The field is reassigned on every call, so a reference taken earlier from
		// ancientWarfareData may no longer be the one that gets saved.
		ancientwarfare$data = tag.m_128441_(ANCIENTWARFARE_DATA_TAG) ? tag.m_128469_(ANCIENTWARFARE_DATA_TAG).m_6426_() : new CompoundTag();
	}

	@Override
	public CompoundTag ancientWarfareData() {
		return ancientwarfare$data;
	}
}
