// Stand-in for Minecraft's MinecraftServer: three flat levels, a player list, the tick loop, commands and saving.
// A world lives in memory: `new MinecraftServer()` or `new MinecraftServer(memoryWorld)` keep each level's tag
// (its saved data, entities and game time) in a MemoryWorld, and a new server built on the same MemoryWorld
// (getMemoryWorld()) loads them back on start().
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    public static final class MemoryWorld {
        private final Map<String, CompoundTag> levels = new HashMap<>();
    }

    private final MemoryWorld memoryWorld;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private CommandDispatcher<CommandSourceStack> commands;
    private int tickCount;

    public MinecraftServer() {
        this(new MemoryWorld());
    }

    public MinecraftServer(MemoryWorld world) {
        this.memoryWorld = world;
    }

    public MemoryWorld getMemoryWorld() {
        return memoryWorld;
    }

    public void start() {
        commands = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(commands));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        for (ServerLevel level : levels.values()) {
            level.load(read(level.dimension().location().getPath()));
        }
    }

    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        // As in the game, a level's time moves on before its entities tick.
        for (ServerLevel level : levels.values()) {
            level.tickTime();
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            write(level.dimension().location().getPath(), level.save());
        }
    }

    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        saveAll();
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    public int runCommand(ServerPlayer player, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return commands.execute(line, new CommandSourceStack(player, player.getPermissionLevel()));
        } catch (CommandSyntaxException e) {
            // A syntax error reaches the player as one plain message; the game colours it red and
            // adds the failing input.
            player.sendSystemMessage(Component.literal(e.getMessage()));
            return 0;
        }
    }

    public int getTickCount() {
        return tickCount;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    /**
     * Level tags are kept in the MemoryWorld map under the dimension's path and copied both ways,
     * so a level's later edits never reach the store before saveAll; the game reads and writes
     * files on disk.
     */
    private CompoundTag read(String name) {
        CompoundTag tag = memoryWorld.levels.get(name);
        return tag == null ? new CompoundTag() : tag.copy();
    }

    private void write(String name, CompoundTag tag) {
        memoryWorld.levels.put(name, tag.copy());
    }
}
