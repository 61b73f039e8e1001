// Stand-in for NeoForge's PacketDistributor: encodes each payload with its registered codec, decodes a fresh copy and hands it to the receiving side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Each send runs at once in the caller's thread. The payload is encoded with its registered codec,
 * decoded again, and passed straight to the handler for the server or the local player. NeoForge
 * sends it over a connection instead.
 */
public final class PacketDistributor {
    private PacketDistributor() {
    }

    private record Context(Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            // Runs the task at once on the calling thread, unlike NeoForge, which queues it for
            // the receiving side's main thread.
            task.run();
            return CompletableFuture.completedFuture(null);
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft.player;
        if (local == null || minecraft.level == null) {
            throw new IllegalStateException("Cannot send serverbound payloads when not connected to a server");
        }
        ServerPlayer sender = minecraft.level.getServerLevel().getServer().getPlayerList().getPlayer(local.getUUID());
        if (sender == null) {
            throw new IllegalStateException("The local player is not on the server");
        }
        deliver(payload, true, sender, sender);
        for (CustomPacketPayload more : payloads) {
            deliver(more, true, sender, sender);
        }
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(player, payload);
        for (CustomPacketPayload more : payloads) {
            toClient(player, more);
        }
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Set<ServerPlayer> receivers = new LinkedHashSet<>();
        // Every player in the entity's level gets the payload, not only those tracking the entity
        // as in NeoForge.
        if (entity.level() instanceof ServerLevel level) {
            receivers.addAll(level.players());
        }
        if (entity instanceof ServerPlayer self) {
            receivers.add(self);
        }
        for (ServerPlayer receiver : receivers) {
            sendToPlayer(receiver, payload, payloads);
        }
    }

    // Every player's connection encodes; only the local player's reaches a client.
    private static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayer local = Minecraft.getInstance().player;
        boolean connected = local != null && local.getUUID().equals(player.getUUID());
        deliver(payload, false, player, connected ? local : null);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(CustomPacketPayload payload, boolean toServer, Entity connection, Player receiver) {
        PayloadRegistrar.Registration registration = PayloadRegistrar.find(payload.type().id());
        if (registration == null) {
            throw new UnsupportedOperationException("Attempted to send payload with unknown type " + payload.type().id());
        }
        if (registration.toServer() != toServer) {
            throw new UnsupportedOperationException("Payload " + payload.type().id() + " may not be sent to the " + (toServer ? "server" : "client"));
        }
        StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload> codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) (StreamCodec<?, ?>) registration.codec();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), connection.registryAccess());
        codec.encode(buffer, payload);
        CustomPacketPayload received = codec.decode(buffer);
        if (buffer.isReadable()) {
            throw new IllegalStateException("Payload " + payload.type().id() + " was larger than I expected, found " + buffer.readableBytes() + " bytes extra");
        }
        if (receiver != null) {
            ((IPayloadHandler<CustomPacketPayload>) registration.handler()).handle(received, new Context(receiver));
        }
    }
}
