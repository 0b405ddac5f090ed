/*
 * Turns client packets into server-side actions on Fabric. registerServerReceivers binds one
 * receiver per channel id; each receiver reads its fields from the buffer into locals and then
 * queues the work with server.execute, so game changes run on the server thread. The queued work
 * finds its target from the player's f_36096_, the entity from player.m_20202_(), an entity id or
 * a block position. It acts only when the type matches and, for several block and NPC targets, an
 * access or permission check passes. sendMailboxList is the one reply sent from here, and
 * writeSpawnerConfig is the writer whose field order readSpawnerConfig follows.
 */
package net.lanriren.ancientwarfare.fabric.network;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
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
import net.lanriren.ancientwarfare.core.menu.TradeOrderMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseControlMenu;
import net.lanriren.ancientwarfare.core.menu.WarehouseStorageMenu;
import net.lanriren.ancientwarfare.core.tile.AdvancedSpawnerBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxBlockEntity;
import net.lanriren.ancientwarfare.core.tile.MailboxData;
import net.lanriren.ancientwarfare.core.tile.WarehouseInterfaceBlockEntity;
import net.lanriren.ancientwarfare.core.tile.WarehouseStockViewerBlockEntity;

public final class FabricGameplayNetworking {
	/**
	 * These are the channel ids; id() puts each path under "fabric/", and the client must use the
	 * same ids. The STORAGE_* constants map to paths starting with "warehouse_storage_", not
	 * "storage_".
	 */
	public static final ResourceLocation WORK_ORDER_POINT = id("work_order_point");
	public static final ResourceLocation BATON_CLEAR = id("baton_clear");
	public static final ResourceLocation VEHICLE_INPUT = id("vehicle_input");
	public static final ResourceLocation VEHICLE_ADJUST = id("vehicle_adjust");
	public static final ResourceLocation VEHICLE_FIRE = id("vehicle_fire");
	public static final ResourceLocation WAREHOUSE_FILTER = id("warehouse_filter");
	public static final ResourceLocation WAREHOUSE_SEARCH = id("warehouse_search");
	public static final ResourceLocation WAREHOUSE_STOCK = id("warehouse_stock");
	public static final ResourceLocation NPC_SKIN = id("npc_skin");
	public static final ResourceLocation BARD_TRACKS = id("bard_tracks");
	public static final ResourceLocation SPAWNER_CONFIG = id("spawner_config");
	public static final ResourceLocation MAILBOX_CONFIG = id("mailbox_config");
	public static final ResourceLocation MAILBOX_LIST_REQUEST = id("mailbox_list_request");
	public static final ResourceLocation MAILBOX_LIST = id("mailbox_list");
	public static final ResourceLocation TRADER_ROUTE = id("trader_route");
	public static final ResourceLocation WAREHOUSE_SCROLL = id("warehouse_scroll");
	public static final ResourceLocation WAREHOUSE_CLICK = id("warehouse_click");
	public static final ResourceLocation STORAGE_SCROLL = id("warehouse_storage_scroll");
	public static final ResourceLocation STORAGE_CLICK = id("warehouse_storage_click");
	public static final ResourceLocation STORAGE_FILTER = id("warehouse_storage_filter");
	private FabricGameplayNetworking() {
	}

	public static void registerServerReceivers() {
		// The position comes first, then the face; the sender must write them in this order
		// because the buffer is read positionally.
		ServerPlayNetworking.registerGlobalReceiver(WORK_ORDER_POINT, (server, player, handler, buffer, sender) -> {
			BlockPos pos = buffer.m_130135_();
			Direction side = buffer.m_130066_(Direction.class);
			// Every receiver follows this pattern: decode into locals, then queue the action with
			// server.execute. The queued lambdas never read the buffer.
			server.execute(() -> addWorkOrderPoint(player, pos, side));
		});
		// This packet carries no payload; the stack comes from heldBaton.
		ServerPlayNetworking.registerGlobalReceiver(BATON_CLEAR, (server, player, handler, buffer, sender) ->
			server.execute(() -> CommandBatonItem.clearSelections(heldBaton(player), player)));
		// The two floats are strafe then forward; vehicleInput passes them unchanged to whichever
		// entity type matches.
		ServerPlayNetworking.registerGlobalReceiver(VEHICLE_INPUT, (server, player, handler, buffer, sender) -> {
			float strafe = buffer.readFloat();
			float forward = buffer.readFloat();
			server.execute(() -> vehicleInput(player, strafe, forward));
		});
		// The floats are read as pitch then yaw; adjustVehicle decides how each entity type uses
		// them.
		ServerPlayNetworking.registerGlobalReceiver(VEHICLE_ADJUST, (server, player, handler, buffer, sender) -> {
			float pitch = buffer.readFloat();
			float yaw = buffer.readFloat();
			server.execute(() -> adjustVehicle(player, pitch, yaw));
		});
		ServerPlayNetworking.registerGlobalReceiver(VEHICLE_FIRE, (server, player, handler, buffer, sender) ->
			server.execute(() -> fireVehicle(player)));
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_FILTER, (server, player, handler, buffer, sender) -> {
			BlockPos pos = buffer.m_130135_();
			// Field order is action, filter index, item stack, amount; see warehouseFilter for the
			// action codes.
			int action = buffer.m_130242_();
			int filter = buffer.m_130242_();
			ItemStack stack = buffer.m_130267_();
			int amount = buffer.m_130242_();
			server.execute(() -> warehouseFilter(player, pos, action, filter, stack, amount));
		});
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_SEARCH, (server, player, handler, buffer, sender) -> {
			// 64 is passed as the limit for the search text.
			String search = buffer.m_130136_(64);
			server.execute(() -> {
				// The search goes to the player's f_36096_ only when it holds a
				// WarehouseControlMenu; otherwise it is dropped with no reply.
				if (player.f_36096_ instanceof WarehouseControlMenu menu) {
					menu.setSearch(search);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_STOCK, (server, player, handler, buffer, sender) -> {
			BlockPos pos = buffer.m_130135_();
			int filter = buffer.m_130242_();
			ItemStack stack = buffer.m_130267_();
			server.execute(() -> {
				// Returns early when m_46749_ rejects the position, so no block entity lookup is
				// made there.
				if (!player.m_9236_().m_46749_(pos)) {
					return;
				}
				BlockEntity entity = player.m_9236_().m_7702_(pos);
				// The filter is set only on a stock viewer that Container.m_272074_ accepts for
				// this player.
				if (entity instanceof WarehouseStockViewerBlockEntity stockViewer && Container.m_272074_(stockViewer, player)) {
					stockViewer.setFilterItem(filter, stack);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(NPC_SKIN, (server, player, handler, buffer, sender) -> {
			int entityId = buffer.m_130242_();
			String skinName = buffer.m_130136_(128);
			boolean alexModel = buffer.readBoolean();
			server.execute(() -> {
				// The id is resolved in the player's own level via m_6815_. A missing entity, a
				// non-NPC, or an NPC whose hasCommandPermission fails leaves everything unchanged.
				Entity entity = player.m_9236_().m_6815_(entityId);
				if (entity instanceof PlayerOwnedNpcEntity npc && npc.hasCommandPermission(player)) {
					npc.setSkinName(skinName);
					npc.setAlexModel(alexModel);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(BARD_TRACKS, (server, player, handler, buffer, sender) -> {
			int entityId = buffer.m_130242_();
			// The count is capped at 32 before decoding. A sender claiming 50 tracks gets 32
			// decoded, and the rest of the buffer is left unread. A zero or negative count yields
			// an empty list, which is still applied to the bard if the checks pass.
			int count = Math.min(32, buffer.m_130242_());
			List<BardTrack> tracks = new ArrayList<>(count);
			for (int i = 0; i < count; ++i) {
				// BardTrack.fromNetwork must consume exactly what the client writes per track, or
				// every later track is misread.
				tracks.add(BardTrack.fromNetwork(buffer));
			}
			server.execute(() -> {
				Entity entity = player.m_9236_().m_6815_(entityId);
				if (entity instanceof BardNpcEntity bard && bard.hasCommandPermission(player)) {
					bard.setBardTracks(tracks);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(SPAWNER_CONFIG, (server, player, handler, buffer, sender) -> {
			BlockPos pos = buffer.m_130135_();
			// The whole config is decoded now, in the order writeSpawnerConfig writes it.
			AdvancedSpawnerConfig config = readSpawnerConfig(buffer);
			server.execute(() -> {
				BlockEntity entity = player.m_9236_().m_7702_(pos);
				// Applying the config needs player.m_20310_(2) as well as an
				// AdvancedSpawnerBlockEntity at pos. The spawner's statusMessage is then sent to
				// the player via m_5661_ with true.
				if (entity instanceof AdvancedSpawnerBlockEntity spawner && player.m_20310_(2)) {
					spawner.applyConfig(config);
					player.m_5661_(spawner.statusMessage(), true);
				}
			});
		});
		ServerPlayNetworking.registerGlobalReceiver(MAILBOX_CONFIG, (server, player, handler, buffer, sender) -> {
			BlockPos pos = buffer.m_130135_();
			// action selects what configureMailbox changes; value and enabled are both read
			// whatever the action is.
			int action = buffer.m_130242_();
			String value = buffer.m_130136_(128);
			boolean enabled = buffer.readBoolean();
			server.execute(() -> configureMailbox(player, pos, action, value, enabled));
		});
		ServerPlayNetworking.registerGlobalReceiver(MAILBOX_LIST_REQUEST, (server, player, handler, buffer, sender) -> {
			// The position is only echoed back in the reply. The list is built from all mailboxes
			// known to MailboxData, not only this one.
			BlockPos pos = buffer.m_130135_();
			server.execute(() -> sendMailboxList(player, pos));
		});
		ServerPlayNetworking.registerGlobalReceiver(TRADER_ROUTE, (server, player, handler, buffer, sender) -> {
			int traderId = buffer.m_130242_();
			BlockPos target = buffer.m_130135_();
			// Checks on the trader id and target are left to TradeOrderMenu.sendTraderToRoute.
			server.execute(() -> TradeOrderMenu.sendTraderToRoute(player, traderId, target));
		});
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_SCROLL, (server, player, handler, buffer, sender) -> {
			// Negative rows are raised to 0 before queuing, so -3 becomes 0.
			int row = Math.max(0, buffer.m_130242_());
			server.execute(() -> WarehouseControlMenu.receiveScrollRow(player, row));
		});
		ServerPlayNetworking.registerGlobalReceiver(WAREHOUSE_CLICK, (server, player, handler, buffer, sender) -> {
			int containerId = buffer.m_130242_();
			int slot = buffer.m_130242_();
			int button = buffer.m_130242_();
			// Click packets carry container id, slot, button, click type, then the clicked and
			// carried stacks; the menu method receives them unchanged.
			ClickType type = buffer.m_130066_(ClickType.class);
			ItemStack item = buffer.m_130267_();
			ItemStack carried = buffer.m_130267_();
			server.execute(() -> WarehouseControlMenu.receiveEntryClick(player, containerId, slot, button, type, item, carried));
		});
		ServerPlayNetworking.registerGlobalReceiver(STORAGE_SCROLL, (server, player, handler, buffer, sender) -> {
			int containerId = buffer.m_130242_();
			// Negative pixel offsets become 0, like the warehouse row.
			int pixels = Math.max(0, buffer.m_130242_());
			server.execute(() -> WarehouseStorageMenu.receiveScrollPixels(player, containerId, pixels));
		});
		ServerPlayNetworking.registerGlobalReceiver(STORAGE_CLICK, (server, player, handler, buffer, sender) -> {
			int containerId = buffer.m_130242_();
			int entry = buffer.m_130242_();
			int button = buffer.m_130242_();
			ClickType type = buffer.m_130066_(ClickType.class);
			ItemStack item = buffer.m_130267_();
			ItemStack carried = buffer.m_130267_();
			server.execute(() -> WarehouseStorageMenu.receiveEntryClick(player, containerId, entry, button, type, item, carried));
		});
		// The order is container id, action, filter, count, stack, carried; all values go
		// unchanged to WarehouseStorageMenu.receiveFilterAction.
		ServerPlayNetworking.registerGlobalReceiver(STORAGE_FILTER, (server, player, handler, buffer, sender) -> {
			int containerId = buffer.m_130242_();
			int action = buffer.m_130242_();
			int filter = buffer.m_130242_();
			int count = buffer.m_130242_();
			ItemStack stack = buffer.m_130267_();
			ItemStack carried = buffer.m_130267_();
			server.execute(() -> WarehouseStorageMenu.receiveFilterAction(player, containerId, action, filter, count, stack, carried));
		});
	}

	/**
	 * Tries the order item handlers in a fixed order and stops at the first that returns true, so
	 * if two would accept the same click the earlier one wins. When none claims the click,
	 * WorkOrderItem.addTargetedBlock runs.
	 */
	private static void addWorkOrderPoint(ServerPlayer player, BlockPos pos, Direction side) {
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

	private static void vehicleInput(ServerPlayer player, float strafe, float forward) {
		// The entity from m_20202_ is tested against each type in turn. The first match gets the
		// input, and any other type ignores it.
		if (player.m_20202_() instanceof CannonMobileEntity cannon) {
			cannon.setVehicleInput(strafe, forward);
		} else if (player.m_20202_() instanceof CatapultTurretStandEntity stand) {
			stand.applyStandInput(strafe, forward);
		} else if (player.m_20202_() instanceof CannonTurretStandEntity cannonStand) {
			cannonStand.applyStandInput(strafe, forward);
		} else if (player.m_20202_() instanceof ChestPushcartEntity cart) {
			cart.setVehicleInput(strafe, forward);
		}
	}

	private static void adjustVehicle(ServerPlayer player, float pitch, float yaw) {
		if (player.m_20202_() instanceof CannonMobileEntity cannon) {
			// Only pitch reaches the mobile cannon, as the first argument of applyStandInput with
			// 0 as the second; yaw is dropped.
			cannon.applyStandInput(pitch, 0.0F);
		} else if (player.m_20202_() instanceof BallistaMobileEntity ballista) {
			ballista.adjustTurret(pitch, yaw);
		} else if (player.m_20202_() instanceof CatapultMobileEntity catapult) {
			// The catapult gets yaw directly and pitch scaled by 0.01, so pitch 5.0 passes 0.05 to
			// adjustLaunchVelocity.
			catapult.adjustTurret(yaw);
			catapult.adjustLaunchVelocity(pitch * 0.01F);
		}
	}

	private static void fireVehicle(ServerPlayer player) {
		// This uses the same first-match dispatch as vehicleInput. The battering ram is triggered
		// through tryAttack, and the others through tryFire.
		if (player.m_20202_() instanceof BallistaMobileEntity ballista) {
			ballista.tryFire();
		} else if (player.m_20202_() instanceof CatapultMobileEntity catapult) {
			catapult.tryFire();
		} else if (player.m_20202_() instanceof CannonTurretStandEntity stand) {
			stand.tryFire();
		} else if (player.m_20202_() instanceof HwachaEntity hwacha) {
			hwacha.tryFire();
		} else if (player.m_20202_() instanceof BatteringRamEntity ram) {
			ram.tryAttack();
		}
	}

	private static void warehouseFilter(ServerPlayer player, BlockPos pos, int action, int filter,
			ItemStack stack, int amount) {
		// Stops unless the block at pos is a WarehouseInterfaceBlockEntity that
		// Container.m_272074_ accepts for the player.
		if (!(player.m_9236_().m_7702_(pos) instanceof WarehouseInterfaceBlockEntity warehouse)
				|| !Container.m_272074_(warehouse, player)) {
			return;
		}
		// Action 1 adds a filter and 2 removes the one at index filter. Every other code,
		// including 0 and negatives, sets filter to stack and amount.
		if (action == 1) {
			warehouse.addFilter();
		} else if (action == 2) {
			warehouse.removeFilter(filter);
		} else {
			warehouse.setFilter(filter, stack, amount);
		}
	}

	private static void configureMailbox(ServerPlayer player, BlockPos pos, int action, String value, boolean enabled) {
		// Requires a MailboxBlockEntity at pos for which stillValid(player) holds.
		if (!(player.m_9236_().m_7702_(pos) instanceof MailboxBlockEntity mailbox) || !mailbox.stillValid(player)) {
			return;
		}
		MailboxData data = MailboxData.get(player.m_284548_());
		// Name entries in cases 4 and 5 are stored under the name from player.m_36316_(), with
		// enabled passed through to MailboxData.
		String owner = player.m_36316_().getName();
		switch (action) {
			case 0 -> mailbox.setMailboxName(value);
			case 1 -> mailbox.setTargetName(value);
			case 2 -> mailbox.setPrivateBox(enabled);
			case 3 -> mailbox.setAutoExport(enabled);
			case 4 -> data.addName(owner, enabled, value);
			case 5 -> data.removeName(owner, enabled, value);
			// An unknown action returns here, skipping the register and m_6596_ calls below.
			default -> {
				return;
			}
		}
		// After any handled action, the mailbox is registered with the level's MailboxData again
		// and m_6596_ is called on it.
		data.register(mailbox);
		mailbox.m_6596_();
	}

	private static void sendMailboxList(ServerPlayer player, BlockPos pos) {
		// Each known mailbox becomes a string of its name, " @ ", and the result of m_123344_ on
		// its position.
		List<String> entries = MailboxData.get(player.m_284548_()).knownMailboxes()
				.stream()
				.map(info -> info.name() + " @ " + info.pos().m_123344_())
				.toList();
		FriendlyByteBuf buffer = PacketByteBufs.create();
		buffer.m_130064_(pos);
		// The count written and the number of strings written are both capped at 256, so they
		// always agree. For example, 300 mailboxes send a count of 256 and the first 256 entries.
		// 256 is also passed as each string's limit.
		buffer.m_130130_(Math.min(256, entries.size()));
		entries.stream().limit(256L).forEach(value -> buffer.m_130072_(value, 256));
		ServerPlayNetworking.send(player, MAILBOX_LIST, buffer);
	}

	/**
	 * Writes three strings, seven values via m_130130_, spawnYOffset via writeInt, then five
	 * booleans. readSpawnerConfig must read in exactly this order, with the same 128, 64 and 2048
	 * limits.
	 */
	public static void writeSpawnerConfig(FriendlyByteBuf buffer, AdvancedSpawnerConfig config) {
		buffer.m_130072_(config.entityId(), 128);
		buffer.m_130072_(config.factionName(), 64);
		buffer.m_130072_(config.entityNbt(), 2048);
		buffer.m_130130_(config.minToSpawn());
		buffer.m_130130_(config.maxToSpawn());
		buffer.m_130130_(config.spawnDelay());
		buffer.m_130130_(config.playerRange());
		buffer.m_130130_(config.mobRange());
		buffer.m_130130_(config.spawnRange());
		buffer.m_130130_(config.maxNearby());
		buffer.writeInt(config.spawnYOffset());
		buffer.writeBoolean(config.lightSensitive());
		buffer.writeBoolean(config.redstoneSensitive());
		buffer.writeBoolean(config.redstoneMode());
		buffer.writeBoolean(config.transparent());
		buffer.writeBoolean(config.debugMode());
	}

	private static AdvancedSpawnerConfig readSpawnerConfig(FriendlyByteBuf buffer) {
		// The arguments follow the write order in writeSpawnerConfig; changing one side alone
		// shifts every later field.
		return new AdvancedSpawnerConfig(
				buffer.m_130136_(128), buffer.m_130136_(64), buffer.m_130136_(2048),
				buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
				buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.readInt(),
				buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(), buffer.readBoolean(),
				buffer.readBoolean());
	}

	private static ItemStack heldBaton(ServerPlayer player) {
		// Prefers m_21205_ when its item is a CommandBatonItem, and otherwise returns m_21206_
		// without checking it, so the result may not be a baton.
		return player.m_21205_().m_41720_() instanceof CommandBatonItem ?
				player.m_21205_() : player.m_21206_();
	}

	private static ResourceLocation id(String path) {
		// Every channel path is put under "fabric/" before AWCoreIds.id builds the id.
		return AWCoreIds.id("fabric/" + path);
	}
}
