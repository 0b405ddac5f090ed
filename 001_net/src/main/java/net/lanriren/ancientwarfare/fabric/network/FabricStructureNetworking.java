package net.lanriren.ancientwarfare.fabric.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreRegistryAccess;
import net.lanriren.ancientwarfare.core.menu.StructureScannerMenu;
import net.lanriren.ancientwarfare.core.structure.PlayerStructureTemplateData;

public final class FabricStructureNetworking {
	public static final class_2960 SAVE_SCAN = AWCoreIds.id("fabric/save_structure_scan");
	public static final class_2960 MANAGE_TEMPLATE = AWCoreIds.id("fabric/manage_structure_template");
	private FabricStructureNetworking() {
	}

	public static void registerServerReceivers() {
		ServerPlayNetworking.registerGlobalReceiver(SAVE_SCAN, (server, player, handler, buffer, responseSender) -> {
			class_2338 pos = buffer.method_10811();
			String name = buffer.method_10800(48);
			server.execute(() -> saveScan(player, pos, name));
		});
		ServerPlayNetworking.registerGlobalReceiver(MANAGE_TEMPLATE, (server, player, handler, buffer, responseSender) -> {
			class_2338 pos = buffer.method_10811();
			String name = buffer.method_10800(48);
			boolean delete = buffer.readBoolean();
			server.execute(() -> manageTemplate(player, pos, name, delete));
		});
	}

	private static void saveScan(class_3222 player, class_2338 pos, String name) {
		if (!(player.field_7512 instanceof StructureScannerMenu menu) || !menu.pos().equals(pos)) {
			return;
		}

		class_1799 scanner = scanner(player);
		if (!scanner.method_31574(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER)) || !scanner.method_7985() ||
				!scanner.method_7969().method_10545("FirstPos") || !scanner.method_7969().method_10545("SecondPos")) {
			player.method_7353(class_2561.method_43471("message.ancientwarfare.structure_scan.incomplete"), false);
			return;
		}

		class_2338 first = class_2338.method_10092(scanner.method_7969().method_10537("FirstPos"));
		class_2338 second = class_2338.method_10092(scanner.method_7969().method_10537("SecondPos"));
		class_2338 origin = scanner.method_7969().method_10545("BuildOrigin") ?
				class_2338.method_10092(scanner.method_7969().method_10537("BuildOrigin")) :
				pos.method_10084();
		PlayerStructureTemplateData.CaptureResult result = PlayerStructureTemplateData.get(player.method_51469())
				.capture(player.method_51469(), name, first, second, origin);
		if (result.success()) {
			scanner.method_7969().method_10551("FirstPos");
			scanner.method_7969().method_10551("SecondPos");
			scanner.method_7969().method_10551("BuildOrigin");
		}
		player.method_7353(class_2561.method_43469(result.messageKey(), result.blockCount()), false);
	}

	private static void manageTemplate(class_3222 player, class_2338 pos, String name, boolean delete) {
		if (!(player.field_7512 instanceof StructureScannerMenu menu) || !menu.pos().equals(pos)) {
			return;
		}

		class_1799 scanner = scanner(player);
		if (!scanner.method_31574(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER))) {
			return;
		}

		if (delete) {
			boolean deleted = PlayerStructureTemplateData.get(player.method_51469()).remove(name);
			player.method_7353(class_2561.method_43469(deleted ?
					"message.ancientwarfare.structure_scan.deleted" :
					"message.ancientwarfare.structure_scan.not_found", name), false);
			return;
		}

		scanner.method_7948().method_10551("FirstPos");
		scanner.method_7969().method_10551("SecondPos");
		scanner.method_7969().method_10551("BuildOrigin");
		player.method_7353(class_2561.method_43471("message.ancientwarfare.structure_scan.reset"), false);
	}

	private static class_1799 scanner(class_3222 player) {
		return player.method_6047().method_31574(AWCoreRegistryAccess.item(AWCoreIds.STRUCTURE_SCANNER)) ?
				player.method_6047() : player.method_6079();
	}
}
