// Stand-in for Minecraft's GameTestHelper: a running test's area of the world, its clock and its asserts.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

public class GameTestHelper {
    private record Scheduled(long tick, Runnable task) {
    }

    private final ServerLevel level;
    private final BlockPos origin;
    private final List<Scheduled> scheduled = new ArrayList<>();
    private long tick;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public <E extends Entity> E spawn(EntityType<E> type, int x, int y, int z) {
        E entity = type.create(level);
        if (entity == null) {
            throw new GameTestAssertException("Failed to create entity " + type);
        }
        Vec3 pos = absoluteVec(Vec3.atBottomCenterOf(new BlockPos(x, y, z)));
        entity.moveTo(pos.x, pos.y, pos.z, entity.getYRot(), 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    public Vec3 absoluteVec(Vec3 relative) {
        return relative.add(origin.getX(), origin.getY(), origin.getZ());
    }

    // A player for the test's code alone, as in the game a plain Player and no ServerPlayer: in no
    // level or player list, so nothing is sent to it.
    public Player makeMockPlayer(GameType gameType) {
        Player player = new Player(level, new GameProfile(UUID.randomUUID(), "test-mock-player")) {
        };
        player.setGameMode(gameType);
        Vec3 pos = absoluteVec(new Vec3(0.5D, 1.0D, 0.5D));
        player.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
        return player;
    }

    // A server player that joins the test's level and the player list; in creative, as in the game.
    public ServerPlayer makeMockServerPlayerInLevel() {
        ServerPlayer player = new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.setGameMode(GameType.CREATIVE);
        level.getServer().getPlayerList().placeNewPlayer(player);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void succeed() {
        succeeded = true;
    }

    public boolean hasSucceeded() {
        return succeeded;
    }

    public void runAtTickTime(long tickTime, Runnable task) {
        scheduled.add(new Scheduled(tickTime, task));
    }

    public long getTick() {
        return tick;
    }

    // The runner calls this after each server tick; tasks whose time has come run in order.
    public void tick() {
        tick++;
        for (Scheduled task : new ArrayList<>(scheduled)) {
            if (task.tick() <= tick && !succeeded) {
                scheduled.remove(task);
                task.task().run();
            }
        }
    }
}
