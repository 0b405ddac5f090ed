package net.lanriren.ancientwarfare.fabric.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2540;
import net.minecraft.class_2586;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.lanriren.ancientwarfare.core.common.npc.BardTrack;
import net.lanriren.ancientwarfare.core.common.registry.AWCoreIds;
import net.lanriren.ancientwarfare.core.common.structure.AdvancedSpawnerConfig;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.BardNpcEntity;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;
import net.lanriren.ancientwarfare.core.entity.PlayerOwnedNpcEntity;
import net.lanriren.ancientwarfare.core.item.CombatOrderItem;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.item.RoutingOrderItem;
import net.lanriren.ancientwarfare.core.item.UpkeepOrderItem;
import net.lanriren.ancientwarfare.core.item.WorkOrderItem;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxData;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;

public final class FabricGameplayNetworking {
	public static final class_2960 WORK_ORDER_POINT = id("work_order_point");
	public static final class_2960 BATON_CLEAR = id("baton_clear");
	public static final class_2960 VEHICLE_INPUT = id("vehicle_input");
	public static final class_2960 VEHICLE_ADJUST = id("vehicle_adjust");
	public static final class_2960 VEHICLE_FIRE = id("vehicle_fire");
	public static final class_2960 WAREHOUSE_FILTER = id("warehouse_filter");
	public static final class_2960 WAREHOUSE_SEARCH = id("warehouse_search");
	public static final class_2960 WAREHOUSE_STOCK = id("warehouse_stock");
	public static final class_2960 NPC_SKIN = id("npc_skin");
	public static final class_2960 BARD_TRACKS = id("bard_tracks");
	public static final class_2960 SPAWNER_CONFIG = id("spawner_config");
	public static final class_2960 MAILBOX_CONFIG = id("mailbox_config");
	public static final class_2960 MAILBOX_LIST_REQUEST = id("mailbox_list_request");
	public static final class_2960 MAILBOX_LIST = id("mailbox_list");
	private FabricGameplayNetworking() {
	}

	public static void registerServerReceivers() {
		ServerPlayNetworking.registerGlobalReceiver(WORK_ORDER_POINT, (server, player, handler, buffer, sender) -> {
			class_2338 pos = buffer.method_10811();
			class_2350 side = buffer.method_10818(class_2350.class);
			server.execute(() -> addWorkOrderPoint(player, pos, side));
		});
		ServerPlayNetworking.registerGlobalReceiver(BATON_CLEAR, (server, player, handler, buffer, sender) ->
			server.execute(() -> CommandBatonItem.clearSelections(heldBaton(player), player)));
		ServerPlayNetworking.registerGlobalReceiver(VEHICLE_INPUT, (server, player, handler, buffer, sender) -> {
			float strafe = buffer.readFloat();
			float forward = buffer.readFloat();
			server.execute(() -> vehicleInput(player, strafe, forward));
		});
		ServerPlayNetworking.registerGlobalReceiver(VEHICLE_ADJUST, (server, player, handler, buffer, sender) -> {
			float pitch = buffer.readFloat();
			float yaw = buffer.readFloat();
			server.execute(() -> adjustVehicle(player, pitch, yaw));
		});
		ServerPlayNetworking.registerGlobalReceiver(VEHICLE_FIRE, (server, player, handler, buffer, sender) ->
			server.execute(() -> fireVehicle(player)));
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_FILTER, (server, player, handler, buffer, sender) -> {
			class_2338 pos = buffer.method_10811();
			int action = buffer.method_10816();
			int filter = buffer.method_10816();
			class_1799 stack = buffer.method_10819();
			int amount = buffer.method_10816();
			server.execute(() -> warehouseFilter(player, pos, action, filter, stack, amount));
		});
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_SEARCH, (server, player, handler, buffer, sender) -> {
			String search = buffer.method_10800(64);
			server.execute(() -> {
				if (player.field_7512 instanceof WarehouseControlMenu menu) {
					menu.setSearch(search);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_STOCK, (server, player, handler, buffer, sender) -> {
			class_2338 pos = buffer.method_10811();
			int filter = buffer.method_10816();
			class_1799 stack = buffer.method_10819();
			server.execute(() -> {
				class_2586 entity = player.method_37908().method_8321(pos);
				if (entity instanceof WarehouseStockViewerBlockEntity stockViewer) {
					stockViewer.setFilterItem(filter, stack);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(NPC_SKIN, (server, player, handler, buffer, sender) -> {
			int entityId = buffer.method_10816();
			String skinName = buffer.method_10800(128);
			boolean alexModel = buffer.readBoolean();
			server.execute(() -> {
				class_1297 entity = player.method_37908().method_8469(entityId);
				if (entity instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(player)) {
					npc.setSkinName(skinName);
					npc.setAlexModel(alexModel);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(BARD_TRACKS, (server, player, handler, buffer, sender) -> {
			int entityId = buffer.method_10816();
			int count = Math.min(32, buffer.method_10816());
			List<BardTrack> tracks = new ArrayList<>(count);
			for (int i = 0; i < count; ++i) {
				tracks.add(BardTrack.fromNetwork(buffer));
			}
			server.execute(() -> {
				class_1297 entity = player.method_37908().method_8469(entityId);
				if (entity instanceof BardNpcEntity bard && bard.hasCommandPermission(player)) {
					bard.setBardTracks(tracks);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(SPAWNER_CONFIG, (server, player, handler, buffer, sender) -> {
			class_2338 pos = buffer.method_10811();
			AdvancedSpawnerConfig config = readSpawnerConfig(buffer);
			server.execute(() -> {
				class_2586 entity = player.method_37908().method_8321(pos);
				if (entity instanceof AdvancedSpawnerBlockEntity spawner) {
					spawner.applyConfig(config);
					player.method_7353(spawner.statusMessage(), true);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(MAILBOX_CONFIG, (server, player, handler, buffer, sender) -> {
			class_2338 pos = buffer.method_10811();
			int action = buffer.method_10816();
			String value = buffer.method_10800(128);
			boolean enabled = buffer.readBoolean();
			server.execute(() -> configureMailbox(player, pos, action, value, enabled));
		});
		ServerPlayNetworking.registerGlobalReceiver(MAILBOX_LIST_REQUEST, (server, player, handler, buffer, sender) -> {
			class_2338 pos = buffer.method_10811();
			server.execute(() -> sendMailboxList(player, pos));
		});
	}

	private static void addWorkOrderPoint(class_3222 player, class_2338 pos, class_2350 side) {
		if (CombatOrderItem.handleTargetedBlock(player, pos)) {
			return;
		}
		if (UpkeepOrderItem.setTargetedBlock(player, pos, side)) {
			return;
		}
		if (RoutingOrderItem.addTargetedBlock(player, pos, side)) {
			return;
		}
		WorkOrderItem.addTargetedBlock(player, pos);
	}

	private static void vehicleInput(class_3222 player, float strafe, float forward) {
		if (player.method_5854() instanceof CannonMobileEntity cannon) {
			cannon.setVehicleInput(strafe, forward);
		} else if (player.method_5854() instanceof CatapultTurretStandEntity stand) {
			stand.applyStandInput(strafe, forward);
		} else if (player.method_5854() instanceof CannonTurretStandEntity cannonStand) {
			cannonStand.applyStandInput(strafe, forward);
		} else if (player.method_5854() instanceof ChestPushcartEntity cart) {
			cart.setVehicleInput(strafe, forward);
		}
	}

	private static void adjustVehicle(class_3222 player, float pitch, float yaw) {
		if (player.method_5854() instanceof CannonMobileEntity cannon) {
			cannon.applyStandInput(pitch, 0.0F);
		} else if (player.method_5854() instanceof BallistaMobileEntity ballista) {
			ballista.adjustTurret(pitch, yaw);
		} else if (player.method_5854() instanceof CatapultMobileEntity catapult) {
			catapult.adjustTurret(yaw);
			catapult.adjustLaunchVelocity(pitch * 0.01F);
		}
	}

	private static void fireVehicle(class_3222 player) {
		if (player.method_5854() instanceof BallistaMobileEntity ballista) {
			ballista.tryFire();
		} else if (player.method_5854() instanceof CatapultMobileEntity catapult) {
			catapult.tryFire();
		} else if (player.method_5854() instanceof CannonTurretStandEntity stand) {
			stand.tryFire();
		} else if (player.method_5854() instanceof HwachaEntity hwacha) {
			hwacha.tryFire();
		} else if (player.method_5854() instanceof BatteringRamEntity ram) {
			ram.tryAttack();
		}
	}

	private static void warehouseFilter(class_3222 player, class_2338 pos, int action, int filter,
			class_1799 stack, int amount) {
		if (!(player.method_37908().method_8321(pos) instanceof WarehouseInterfaceBlockEntity warehouse)) {
			return;
		}
		if (action == 1) {
			warehouse.addFilter();
		} else if (action == 2) {
			warehouse.removeFilter(filter);
		} else {
			warehouse.setFilter(filter, stack, amount);
		}
	}

	private static void configureMailbox(class_3222 player, class_2338 pos, int action, String value, boolean enabled) {
		if (!(player.method_37908().method_8321(pos) instanceof MailboxBlockEntity mailbox) || !mailbox.stillValid(player)) {
			return;
		}
		MailboxData data = MailboxData.get(player.method_51469());
		String owner = player.method_7334().getName();
		switch (action) {
			case 0 -> mailbox.setMailboxName(value);
			case 1 -> mailbox.setTargetName(value);
			case 2 -> mailbox.setPrivateBox(enabled);
			case 3 -> mailbox.setAutoExport(enabled);
			case 4 -> data.addName(owner, enabled, value);
			case 5 -> data.removeName(owner, enabled, value);
			default -> {
				return;
			}
		}
		data.register(mailbox);
		mailbox.method_5431();
	}

	private static void sendMailboxList(class_3222 player, class_2338 pos) {
		List<String> entries = MailboxData.get(player.method_51469()).knownMailboxes()
				.stream()
				.map(info -> info.name() + " @ " + info.pos().method_23854())
				.toList();
		class_2540 buffer = PacketByteBufs.create();
		buffer.method_10807(pos);
		buffer.method_10804(Math.min(256, entries.size()));
		entries.stream().limit(256L).forEach(value -> buffer.method_10788(value, 256));
		ServerPlayNetworking.send(player, MAILBOX_LIST, buffer);
	}

	public static void writeSpawnerConfig(class_2540 buffer, AdvancedSpawnerConfig config) {
		buffer.method_10788(config.entityId(), 128);
		buffer.method_10788(config.factionName(), 64);
		buffer.method_10788(config.entityNbt(), 2048);
		buffer.method_10804(config.minToSpawn());
		buffer.method_10804(config.maxToSpawn());
		buffer.method_10804(config.spawnDelay());
		buffer.method_10804(config.playerRange());
		buffer.method_10804(config.mobRange());
		buffer.method_10804(config.spawnRange());
		buffer.method_10804(config.maxNearby());
		buffer.writeInt(config.spawnYOffset());
		buffer.writeBoolean(config.lightSensitive());
		buffer.writeBoolean(config.redstoneSensitive());
		buffer.writeBoolean(config.redstoneMode());
		buffer.writeBoolean(config.transparent());
		buffer.writeBoolean(config.debugMode());
	}

	private static AdvancedSpawnerConfig readSpawnerConfig(class_2540 buffer) {
		return new AdvancedSpawnerConfig(
				buffer.method_10800(128), buffer.method_10800(64), buffer.method_10800(2048),
				buffer.method_10816(), buffer.method_10816(), buffer.method_10816(), buffer.method_10816(),
				buffer.method_10816(), buffer.method_10816(), buffer.method_10816(), buffer.readInt(),
				buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
				buffer.readBoolean());
	}

	private static class_1799 heldBaton(class_3222 player) {
		return player.method_6047().method_7909() instanceof CommandBatonItem ?
				player.method_6047() : player.method_6079();
	}

	private static class_2960 id(String path) {
		return AWCoreIds.id("fabric/" + path);
	}
}
