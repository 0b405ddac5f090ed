package net.lanriren.ancientwarfare.fabric.mixin;

import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.lanriren.ancientwarfare.core.common.platform.CommonBlockEntityDataHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_2586.class)
public abstract class BlockEntityDataMixin implements CommonBlockEntityDataHolder {
	@Unique
	private static final String ANCIENTWARFARE_DATA_TAG = "AncientWarfareData";

	@Unique
	private class_2487 ancientwarfare$data = new class_2487();

	@Inject(method = "saveAdditional", at = @At("TAIL"))
	private void ancientwarfare$saveData(class_2487 tag, CallbackInfo callback) {
		if (!ancientwarfare$data.method_33133()) {
			tag.method_10566(ANCIENTWARFARE_DATA_TAG, ancientwarfare$data.method_10553());
		}
	}

	@Inject(method = "load", at = @At("TAIL"))
	private void ancientwarfare$loadData(class_2487 tag, CallbackInfo callback) {
		ancientwarfare$data = tag.method_10545(ANCIENTWARFARE_DATA_TAG) ? tag.method_10562(ANCIENTWARFARE_DATA_TAG).method_10553() : new class_2487();
	}

	@Override
	public class_2487 ancientWarfareData() {
		return ancientwarfare$data;
	}
}
