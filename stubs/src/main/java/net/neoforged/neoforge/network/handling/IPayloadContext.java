// Stand-in for NeoForge's IPayloadContext: the receiving side of a payload (its player, and work to run on its thread).
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    // One thread holds both sides here, so queued work runs at once.
    CompletableFuture<Void> enqueueWork(Runnable task);

    Player player();
}
