/*
 * Carries client actions to the server over one versioned channel and applies them there. Each
 * action is a small record with static encode, decode and handle methods. register binds each
 * record to a fixed id, and the adapter from platformAdapter wraps each action in its record and
 * sends it to the server. On arrival, a handler queues work on the main thread, looks up the
 * sending player, drops the action when there is no sender or a value fails its check, and passes
 * it to the held item or ridden entity that acts on it. register has to run before the adapter
 * sends anything.
 */
package net.lanriren.ancientwarfare.core.neoforge;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.lanriren.ancientwarfare.core.common.platform.PlatformClientNetwork;
import net.lanriren.ancientwarfare.core.entity.BallistaMobileEntity;
import net.lanriren.ancientwarfare.core.entity.BatteringRamEntity;
import net.lanriren.ancientwarfare.core.entity.CannonMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CannonTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultMobileEntity;
import net.lanriren.ancientwarfare.core.entity.CatapultTurretStandEntity;
import net.lanriren.ancientwarfare.core.entity.ChestPushcartEntity;
import net.lanriren.ancientwarfare.core.entity.HwachaEntity;
import net.lanriren.ancientwarfare.core.item.CombatOrderItem;
import net.lanriren.ancientwarfare.core.item.CommandBatonItem;
import net.lanriren.ancientwarfare.core.item.RoutingOrderItem;
import net.lanriren.ancientwarfare.core.item.UpkeepOrderItem;
import net.lanriren.ancientwarfare.core.item.WorkOrderItem;
import net.lanriren.ancientwarfare.core.menu.TradeOrderMenu;

public final class NeoForgeClientNetwork {
    private static final String PROTOCOL_VERSION = "1";
    /**
     * The version supplier and both acceptance predicates compare against the exact string "1", so
     * a peer whose channel reports any other string is refused in either direction.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("ancientwarfare", "client_actions"),
            () -> PROTOCOL_VERSION,
            version -> PROTOCOL_VERSION.equals(version),
            version -> PROTOCOL_VERSION.equals(version));

    /**
     * Only static members are used, so no instance is ever created.
     */
    private NeoForgeClientNetwork() {
    }

    /**
     * The ids 0 to 5 must match on both sides. Renumbering or reordering them without a version
     * bump makes a peer decode one packet as another.
     */
    public static void register() {
        // A packet is decoded from raw bytes, so each decode has to read exactly what its encode
        // wrote, in the same order. If one read is missing or out of order, every later field in
        // that packet is misread.
        CHANNEL.messageBuilder(AddWorkOrderPointPacket.class, 0)
                .encoder(AddWorkOrderPointPacket::encode)
                .decoder(AddWorkOrderPointPacket::decode)
                .consumerMainThread(AddWorkOrderPointPacket::handle)
                .add();
        CHANNEL.messageBuilder(ClearBatonSelectionsPacket.class, 1)
                .encoder(ClearBatonSelectionsPacket::encode)
                .decoder(ClearBatonSelectionsPacket::decode)
                .consumerMainThread(ClearBatonSelectionsPacket::handle)
                .add();
        CHANNEL.messageBuilder(VehicleInputPacket.class, 2)
                .encoder(VehicleInputPacket::encode)
                .decoder(VehicleInputPacket::decode)
                .consumerMainThread(VehicleInputPacket::handle)
                .add();
        CHANNEL.messageBuilder(AdjustVehicleWeaponPacket.class, 3)
                .encoder(AdjustVehicleWeaponPacket::encode)
                .decoder(AdjustVehicleWeaponPacket::decode)
                .consumerMainThread(AdjustVehicleWeaponPacket::handle)
                .add();
        CHANNEL.messageBuilder(FireVehicleWeaponPacket.class, 4)
                .encoder(FireVehicleWeaponPacket::encode)
                .decoder(FireVehicleWeaponPacket::decode)
                .consumerMainThread(FireVehicleWeaponPacket::handle)
                .add();
        CHANNEL.messageBuilder(TraderRoutePacket.class, 5)
                .encoder(TraderRoutePacket::encode)
                .decoder(TraderRoutePacket::decode)
                .consumerMainThread(TraderRoutePacket::handle)
                .add();
    }

    public static PlatformClientNetwork platformAdapter() {
        // Each method only builds its record and sends it to the server. Nothing is applied on the
        // client, and clamping and checks happen in the server-side handlers.
        return new PlatformClientNetwork() {
            @Override
            public void addWorkOrderPoint(BlockPos pos, Direction side) {
                CHANNEL.sendToServer(new AddWorkOrderPointPacket(pos, side));
            }

            @Override
            public void clearCommandBatonSelections() {
                CHANNEL.sendToServer(new ClearBatonSelectionsPacket());
            }

            @Override
            public void setVehicleInput(float forward, float turn) {
                CHANNEL.sendToServer(new VehicleInputPacket(forward, turn));
            }

            @Override
            public void adjustVehicleWeapon(float pitchDelta, float yawDelta) {
                CHANNEL.sendToServer(new AdjustVehicleWeaponPacket(pitchDelta, yawDelta));
            }

            @Override
            public void fireVehicleWeapon() {
                CHANNEL.sendToServer(new FireVehicleWeaponPacket());
            }

            @Override
            public void sendTraderToRoute(int traderId, BlockPos target) {
                CHANNEL.sendToServer(new TraderRoutePacket(traderId, target));
            }
        };
    }

    /**
     * The side is carried to the server, but only the upkeep and routing order items receive it.
     */
    private record AddWorkOrderPointPacket(BlockPos pos, Direction side) {
        private static void encode(AddWorkOrderPointPacket packet, FriendlyByteBuf buffer) {
            // The position is written before the side, and decode reads them back in that order.
            buffer.m_130064_(packet.pos);
            buffer.m_130068_(packet.side);
        }

        private static AddWorkOrderPointPacket decode(FriendlyByteBuf buffer) {
            return new AddWorkOrderPointPacket(buffer.m_130135_(), buffer.m_130066_(Direction.class));
        }

        private static void handle(AddWorkOrderPointPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The work is queued rather than run inline, so the player, level and item state are
            // touched on the main thread instead of the network thread that delivered the packet.
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // The packet is silently ignored when there is no sending player or when the
                // sender's level fails the position check.
                if (player == null || !player.m_9236_().m_46749_(packet.pos)) {
                    return;
                }
                // The order items are tried in a fixed priority, and the first one that returns
                // true consumes the click. For example, when the combat order handles it, the
                // upkeep and routing calls are never made.
                if (CombatOrderItem.handleTargetedBlock(player, packet.pos)
                        || UpkeepOrderItem.setTargetedBlock(player, packet.pos, packet.side)
                        || RoutingOrderItem.addTargetedBlock(player, packet.pos, packet.side)) {
                    return;
                }
                // The work order is reached only when all three earlier calls return false, and it
                // gets no side.
                WorkOrderItem.addTargetedBlock(player, packet.pos);
            });
            // The packet is marked handled right away, before the queued work has run.
            context.setPacketHandled(true);
        }
    }

    /**
     * Carries no payload, so encode writes nothing and decode reads nothing.
     */
    private record ClearBatonSelectionsPacket() {
        private static void encode(ClearBatonSelectionsPacket packet, FriendlyByteBuf buffer) {
        }

        private static ClearBatonSelectionsPacket decode(FriendlyByteBuf buffer) {
            return new ClearBatonSelectionsPacket();
        }

        private static void handle(ClearBatonSelectionsPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                // The first stack is used if its item is a CommandBatonItem. Otherwise the second
                // stack is passed to clearSelections, whatever item it holds.
                ItemStack stack = player.m_21205_();
                if (!(stack.m_41720_() instanceof CommandBatonItem)) {
                    stack = player.m_21206_();
                }
                CommandBatonItem.clearSelections(stack, player);
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * forward and turn are axis values that the handler clamps to the range -1 to 1.
     */
    private record VehicleInputPacket(float forward, float turn) {
        private static void encode(VehicleInputPacket packet, FriendlyByteBuf buffer) {
            buffer.writeFloat(packet.forward);
            buffer.writeFloat(packet.turn);
        }

        private static VehicleInputPacket decode(FriendlyByteBuf buffer) {
            return new VehicleInputPacket(buffer.readFloat(), buffer.readFloat());
        }

        private static void handle(VehicleInputPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A NaN would pass through the Math.max and Math.min clamp unchanged, so
                // non-finite values are rejected before clamping.
                if (player == null || !Float.isFinite(packet.forward) || !Float.isFinite(packet.turn)) {
                    return;
                }
                // For example, a forward of 3.5 becomes 1.0 and a turn of -0.25 stays -0.25.
                float forward = Math.max(-1.0F, Math.min(1.0F, packet.forward));
                float turn = Math.max(-1.0F, Math.min(1.0F, packet.turn));
                // Only the first matching type receives the input. Riding any other entity, or
                // nothing, makes the packet a no-op.
                if (player.m_20202_() instanceof CannonMobileEntity cannonMobile) {
                    cannonMobile.setVehicleInput(forward, turn);
                } else if (player.m_20202_() instanceof CatapultTurretStandEntity catapult) {
                    catapult.applyStandInput(forward, turn);
                } else if (player.m_20202_() instanceof CannonTurretStandEntity cannon) {
                    cannon.applyStandInput(forward, turn);
                } else if (player.m_20202_() instanceof ChestPushcartEntity cart) {
                    cart.setVehicleInput(forward, turn);
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * The deltas are per-message weapon adjustments, with tighter bounds for pitch than for yaw.
     */
    private record AdjustVehicleWeaponPacket(float pitchDelta, float yawDelta) {
        private static void encode(AdjustVehicleWeaponPacket packet, FriendlyByteBuf buffer) {
            buffer.writeFloat(packet.pitchDelta);
            buffer.writeFloat(packet.yawDelta);
        }

        private static AdjustVehicleWeaponPacket decode(FriendlyByteBuf buffer) {
            return new AdjustVehicleWeaponPacket(buffer.readFloat(), buffer.readFloat());
        }

        private static void handle(AdjustVehicleWeaponPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Rejecting non-finite values comes first for the same NaN reason as in the
                // vehicle input handler.
                if (player == null || !Float.isFinite(packet.pitchDelta) || !Float.isFinite(packet.yawDelta)) {
                    return;
                }
                // Pitch is clamped to ±2 and yaw to ±3. A yawDelta of 10 becomes 3, and a
                // pitchDelta of -5 becomes -2.
                float pitch = Math.max(-2.0F, Math.min(2.0F, packet.pitchDelta));
                float yaw = Math.max(-3.0F, Math.min(3.0F, packet.yawDelta));
                if (player.m_20202_() instanceof CannonMobileEntity cannonMobile) {
                    // The mobile cannon only takes the pitch. The second argument is fixed at 0
                    // and the yaw delta is dropped.
                    cannonMobile.applyStandInput(pitch, 0.0F);
                } else if (player.m_20202_() instanceof BallistaMobileEntity ballista) {
                    ballista.adjustTurret(pitch, yaw);
                } else if (player.m_20202_() instanceof CatapultMobileEntity catapult) {
                    // The catapult turns with the yaw, and the pitch is rescaled into a
                    // launch-velocity step. A clamped pitch of 2 adds 0.02, and -2 subtracts 0.02.
                    catapult.adjustTurret(yaw);
                    catapult.adjustLaunchVelocity(pitch * 0.01F);
                }
            });
            context.setPacketHandled(true);
        }
    }

    private record FireVehicleWeaponPacket() {
        private static void encode(FireVehicleWeaponPacket packet, FriendlyByteBuf buffer) {
        }

        private static FireVehicleWeaponPacket decode(FriendlyByteBuf buffer) {
            return new FireVehicleWeaponPacket();
        }

        private static void handle(FireVehicleWeaponPacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) {
                    return;
                }
                // The first matching ridden entity fires, and a sender riding nothing listed gets
                // no effect.
                if (player.m_20202_() instanceof BallistaMobileEntity ballista) {
                    ballista.tryFire();
                } else if (player.m_20202_() instanceof CatapultMobileEntity catapult) {
                    catapult.tryFire();
                } else if (player.m_20202_() instanceof CannonTurretStandEntity cannon) {
                    cannon.tryFire();
                } else if (player.m_20202_() instanceof HwachaEntity hwacha) {
                    hwacha.tryFire();
                } else if (player.m_20202_() instanceof BatteringRamEntity ram) {
                    // The battering ram uses its attack instead of a fire call.
                    ram.tryAttack();
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Sends a trader whose trade-order screen is open to its route target, teleporting it there.
     */
    private record TraderRoutePacket(int traderId, BlockPos target) {
        /**
         * The trader id is written before the target position, and decode reads them in that
         * order.
         */
        private static void encode(TraderRoutePacket packet, FriendlyByteBuf buffer) {
            buffer.m_130130_(packet.traderId);
            buffer.m_130064_(packet.target);
        }

        private static TraderRoutePacket decode(FriendlyByteBuf buffer) {
            return new TraderRoutePacket(buffer.m_130242_(), buffer.m_130135_());
        }

        private static void handle(TraderRoutePacket packet, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // Unlike the other handlers, this one passes context.getSender() and the packet fields
            // straight to TradeOrderMenu.sendTraderToRoute, with no null or value check of its
            // own.
            context.enqueueWork(() -> TradeOrderMenu.sendTraderToRoute(context.getSender(), packet.traderId, packet.target));
            context.setPacketHandled(true);
        }
    }
}
