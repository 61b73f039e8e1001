// Stand-in for the game's start: loads the mod as NeoForge does, runs a server with the local client player, and performs that player's actions.
// The mod is loaded once per JVM, as in the game (its registers, payloads and listeners are static): the first load() loads it,
// every load() returns a fresh Launcher, and each Launcher starts its own servers. startServer() keeps the world in memory;
// to restart on the same world, pass server().getMemoryWorld() to startServer(world) after stop().
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.tree.CommandNode;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Both sides run in one thread: the server and the client are driven by direct calls rather than
 * by their own loops and a network connection. Registries are filled only for a fixed list, and
 * client and common registration events are posted together, once, in a fixed order. Player
 * actions call the server-side methods directly.
 */
public final class Launcher {
    private static final String MOD_CLASS_ROOT = "com/mibefen";

    private record JadeProvider<P>(Class<? extends Entity> target, P provider) {
    }

    // Jade's view of an entity under the crosshair, on one side.
    private record Look(Entity entity, CompoundTag data) implements EntityAccessor {
        @Override
        public Entity getEntity() {
            return entity;
        }

        @Override
        public CompoundTag getServerData() {
            return data;
        }
    }

    private static String modId;
    private static ModContainer container;
    private static List<Class<?>> modClasses;
    private static final List<Class<?>> subscribers = new ArrayList<>();
    private static final List<JadeProvider<IServerDataProvider<EntityAccessor>>> jadeServer = new ArrayList<>();
    private static final List<JadeProvider<IEntityComponentProvider>> jadeClient = new ArrayList<>();

    private MinecraftServer server;
    private ServerPlayer player;

    private Launcher() {
    }

    public static synchronized Launcher load() {
        // The bus logs through log4j-api; its simple logger stands in for the game's log4j setup.
        System.getProperties().putIfAbsent("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        if (modId == null) {
            try {
                loadMod();
            } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
                throw new IllegalStateException("Failed to load the mod", e);
            }
        }
        return new Launcher();
    }

    private static void loadMod() throws ReflectiveOperationException, IOException, URISyntaxException {
        ClassLoader loader = Launcher.class.getClassLoader();
        modClasses = scanModClasses(loader);
        // As the loader does: the mod's id comes from its mods.toml, and its @Mod class carries that id.
        URL toml = loader.getResource("META-INF/neoforge.mods.toml");
        if (toml == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the classpath");
        }
        String tomlId = readModId(toml);
        Class<?> modClass = modClasses.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(tomlId))
                .findFirst()
                .orElseThrow(() -> new IllegalStateException("No @Mod class for mod id " + tomlId));
        String id = modClass.getAnnotation(Mod.class).value();

        IEventBus bus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        ModContainer modContainer = new ModContainer(id, bus);
        construct(modClass, bus, modContainer);
        for (Class<?> c : modClasses) {
            EventBusSubscriber subscriber = c.getAnnotation(EventBusSubscriber.class);
            // Matching classes are registered as classes, so only their static listeners take
            // part; a class whose dist list leaves out the current dist is skipped.
            if (subscriber != null && (subscriber.modid().isEmpty() || subscriber.modid().equals(id))
                    && Arrays.asList(subscriber.value()).contains(FMLEnvironment.dist)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? bus : NeoForge.EVENT_BUS).register(c);
                subscribers.add(c);
            }
        }
        // The client's resources: the mod's English names.
        try (InputStream lang = loader.getResourceAsStream("assets/" + id + "/lang/en_us.json")) {
            if (lang != null) {
                Language.load(lang);
            }
        }
        // There is no config file here: the configs load with their defaults.
        createRegistryEntries();
        bus.post(new FMLCommonSetupEvent());
        bus.post(new RegisterPayloadHandlersEvent());
        bus.post(new RegisterKeyMappingsEvent());
        bus.post(new RegisterMenuScreensEvent());
        bus.post(new RegisterParticleProvidersEvent());
        for (Class<?> c : modClasses) {
            WailaPlugin plugin = c.getAnnotation(WailaPlugin.class);
            if (plugin != null && IWailaPlugin.class.isAssignableFrom(c) && (plugin.value().isEmpty() || plugin.value().equals(id))) {
                // The plugin's providers are only stored here, and they are used just by
                // jadeTooltip.
                IWailaPlugin instance = (IWailaPlugin) c.getDeclaredConstructor().newInstance();
                instance.register((provider, target) -> jadeServer.add(new JadeProvider<>(target, provider)));
                instance.registerClient((provider, target) -> jadeClient.add(new JadeProvider<>(target, provider)));
            }
        }
        container = modContainer;
        modId = id;
    }

    // FML passes the constructor what it asks for among the mod bus, the container and the dist.
    private static void construct(Class<?> modClass, IEventBus bus, ModContainer modContainer) throws ReflectiveOperationException {
        for (Constructor<?> constructor : modClass.getConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            Object[] args = new Object[types.length];
            boolean fits = true;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = bus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = modContainer;
                } else if (types[i] == Dist.class) {
                    args[i] = FMLEnvironment.dist;
                } else {
                    fits = false;
                }
            }
            if (fits) {
                constructor.newInstance(args);
                return;
            }
        }
        throw new IllegalStateException("No usable constructor on " + modClass.getName());
    }

    // The game fills its registries in this order; a mod's entries go in with their registry.
    private static void createRegistryEntries() {
        List<Registry<?>> order = List.of(BuiltInRegistries.SOUND_EVENT, BuiltInRegistries.MOB_EFFECT, BuiltInRegistries.ENTITY_TYPE,
                BuiltInRegistries.ITEM, BuiltInRegistries.PARTICLE_TYPE, BuiltInRegistries.MENU, BuiltInRegistries.ATTRIBUTE,
                BuiltInRegistries.CREATIVE_MODE_TAB);
        for (DeferredRegister<?> register : DeferredRegister.registered()) {
            // A register for any registry outside this list stops loading, because nothing else
            // here would ever call its createEntries.
            if (order.stream().noneMatch(r -> r.key().location().equals(register.getRegistryKey().location()))) {
                throw new IllegalStateException("No registry " + register.getRegistryKey().location());
            }
        }
        for (Registry<?> registry : order) {
            for (DeferredRegister<?> register : DeferredRegister.registered()) {
                if (registry.key().location().equals(register.getRegistryKey().location())) {
                    register.createEntries(registry);
                }
            }
        }
    }

    private static String readModId(URL toml) throws IOException {
        try (InputStream in = toml.openStream()) {
            Matcher m = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!m.find()) {
                throw new IllegalStateException("No modId in " + toml);
            }
            return m.group(1);
        }
    }

    private static List<Class<?>> scanModClasses(ClassLoader loader) throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(MOD_CLASS_ROOT))) {
            if ("jar".equals(url.getProtocol())) {
                JarURLConnection connection = (JarURLConnection) url.openConnection();
                connection.setUseCaches(false);
                try (JarFile jar = connection.getJarFile()) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (entry.getName().startsWith(MOD_CLASS_ROOT + "/") && entry.getName().endsWith(".class")) {
                            names.add(entry.getName());
                        }
                    }
                }
            } else {
                Path dir = Path.of(url.toURI());
                try (Stream<Path> files = Files.walk(dir)) {
                    files.filter(p -> p.toString().endsWith(".class"))
                            .forEach(p -> names.add(MOD_CLASS_ROOT + "/" + dir.relativize(p).toString().replace('\\', '/')));
                }
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names.stream().distinct().sorted().toList()) {
            classes.add(Class.forName(name.substring(0, name.length() - ".class".length()).replace('/', '.'), false, loader));
        }
        return classes;
    }

    public static ModContainer modContainer() {
        return container;
    }

    public static List<Class<?>> modClasses() {
        return Collections.unmodifiableList(modClasses);
    }

    public MinecraftServer startServer() {
        return start(new MinecraftServer());
    }

    public MinecraftServer startServer(MinecraftServer.MemoryWorld world) {
        return start(new MinecraftServer(world));
    }

    private MinecraftServer start(MinecraftServer newServer) {
        if (server != null) {
            stop();
        }
        server = newServer;
        server.start();
        return server;
    }

    // The local player: the client joins first, so what the server sends at login reaches it.
    public ServerPlayer joinPlayer(String name) {
        ServerPlayer joined = newPlayer(name);
        Minecraft.getInstance().setLocalPlayer(joined);
        server.getPlayerList().placeNewPlayer(joined);
        player = joined;
        return joined;
    }

    // Another player on the same server, with no client here.
    public ServerPlayer joinOtherPlayer(String name) {
        ServerPlayer joined = newPlayer(name);
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    private ServerPlayer newPlayer(String name) {
        // Derives the id as the game does for offline-mode players, so one name always gives the
        // same UUID across runs and restarts.
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerLevel level = server.overworld();
        ServerPlayer joined = new ServerPlayer(server, level, new GameProfile(id, name));
        BlockPos spawn = level.getSharedSpawnPos();
        joined.moveTo(spawn.getX() + 0.5D, spawn.getY(), spawn.getZ() + 0.5D, 0.0F, 0.0F);
        return joined;
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            if (Minecraft.getInstance().player != null) {
                Minecraft.getInstance().tick();
            }
        }
    }

    public void give(ItemStack stack) {
        player.getInventory().setItem(player.getInventory().selected, stack);
    }

    // Right click with the held item; the server side of it, where the mod's items do their work.
    public InteractionResultHolder<ItemStack> useItem(boolean sneaking) {
        ItemStack stack = player.getMainHandItem();
        if (player.getCooldowns().isOnCooldown(stack.getItem())) {
            return InteractionResultHolder.pass(stack);
        }
        player.setShiftKeyDown(sneaking);
        try {
            // Item.use is called directly: of the game's usage path only the cooldown check and
            // the sneaking flag are reproduced, and the returned stack is not put back into the
            // hand.
            return stack.getItem().use(player.serverLevel(), player, InteractionHand.MAIN_HAND);
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    // Right click on a mob: as in the game, the mob reacts first (a wolf takes a bone), then the held item.
    public InteractionResult useItemOn(LivingEntity target) {
        return player.interactOn(target, InteractionHand.MAIN_HAND);
    }

    public void attack(Entity target) {
        player.attack(target);
    }

    // The client reads key presses in its next tick.
    public void pressKey(KeyMapping key) {
        key.press();
        tick(1);
    }

    public Screen screen() {
        return Minecraft.getInstance().screen;
    }

    public boolean click(double x, double y) {
        return openScreen().mouseClicked(x, y, 0);
    }

    // Clicks the middle of the open screen's widget with this label.
    public boolean click(String label) {
        for (GuiEventListener child : openScreen().children()) {
            if (child instanceof AbstractWidget widget && widget.getMessage().getString().equals(label)) {
                return click(widget.getX() + widget.getWidth() / 2.0D, widget.getY() + widget.getHeight() / 2.0D);
            }
        }
        throw new IllegalStateException("No widget '" + label + "' on " + openScreen().getClass().getSimpleName());
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            openScreen().charTyped(c, 0);
        }
    }

    public boolean pressScreenKey(int keyCode) {
        return openScreen().keyPressed(keyCode, 0, 0);
    }

    private Screen openScreen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) {
            throw new IllegalStateException("No screen is open");
        }
        return screen;
    }

    public void changeDimension(ResourceKey<Level> dimension) {
        ServerLevel from = player.serverLevel();
        player.changeDimension(server.getLevel(dimension));
        if (player.serverLevel() != from) {
            Minecraft.getInstance().setLocalPlayer(player);
        }
    }

    // Jade's tooltip for an entity: the server writes its data, the client reads that data back into lines.
    public List<String> jadeTooltip(Entity target) {
        CompoundTag data = new CompoundTag();
        Look serverLook = new Look(target, data);
        for (JadeProvider<IServerDataProvider<EntityAccessor>> p : jadeServer) {
            if (p.target().isInstance(target)) {
                p.provider().appendServerData(data, serverLook);
            }
        }
        // The client side reads a copy, as if the tag had crossed the network, so a client
        // provider cannot change what the server providers wrote.
        Look clientLook = new Look(target, data.copy());
        List<String> lines = new ArrayList<>();
        IPluginConfig config = new IPluginConfig() {
        };
        for (JadeProvider<IEntityComponentProvider> p : jadeClient) {
            if (p.target().isInstance(target)) {
                p.provider().appendTooltip(component -> lines.add(component.getString()), clientLook, config);
            }
        }
        return lines;
    }

    public GuiGraphics drawFrame() {
        return Minecraft.getInstance().renderFrame();
    }

    public int runCommand(String command) {
        return server.runCommand(player, command);
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    public void stop() {
        Minecraft.getInstance().disconnect();
        // Back at the title screen the client goes on ticking, with no player or level.
        Minecraft.getInstance().tick();
        if (server != null) {
            server.stop();
        }
        server = null;
        player = null;
    }

    public static void main(String[] args) {
        Launcher launcher = load();
        launcher.startServer();
        ServerPlayer steve = launcher.joinPlayer("Steve");
        launcher.tick(20);

        System.out.println("Mod " + modId + " (" + modClasses.size() + " classes)");
        for (DeferredRegister<?> register : DeferredRegister.registered()) {
            System.out.println("Registered " + register.getRegistryKey().location() + ":");
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                System.out.println("  " + holder.getId());
                if (holder.get() instanceof CreativeModeTab tab) {
                    System.out.println("    " + tab.getDisplayName().getString() + ": " + tab.getDisplayItems().stream()
                            .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).toList());
                }
            }
        }
        System.out.println("Payload types:");
        for (PayloadRegistrar.Registration payload : PayloadRegistrar.registered()) {
            System.out.println("  " + payload.type().id() + (payload.toServer() ? " (play to server)" : " (play to client)") + " v" + payload.version());
        }
        System.out.println("Commands:");
        printCommands(launcher.server.getCommands().getRoot(), "");
        System.out.println("Configs:");
        for (ModContainer.RegisteredConfig config : container.getConfigs()) {
            System.out.println("  " + config.type() + ":");
            for (ModConfigSpec.ConfigValue<?> value : ((ModConfigSpec) config.spec()).getValues()) {
                System.out.println("    " + String.join(".", value.getPath()) + " = " + value.get() + "  # " + value.getComment());
            }
        }
        System.out.println("Listeners on the game bus:");
        for (Class<?> c : subscribers) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(m.getModifiers())) {
                    System.out.println("  " + c.getSimpleName() + "." + m.getName() + "(" + m.getParameterTypes()[0].getName() + ")");
                }
            }
        }
        System.out.println("Jade providers: " + jadeServer.size() + " server, " + jadeClient.size() + " client");

        var tribe = com.mibefen.tribesandlegion.data.TribeSavedData.get(steve.serverLevel()).getPlayerTribe(steve.getUUID());
        System.out.println("Player " + steve.getGameProfile().getName() + " " + steve.getUUID());
        System.out.println("  tribe: " + (tribe == null ? "none" : tribe.getDisplayName() + " " + tribe.getTribeId()));
        steve.getReceivedMessages().forEach(message -> System.out.println("  message: " + message.getString()));
        launcher.stop();
    }

    private static void printCommands(CommandNode<?> node, String path) {
        for (CommandNode<?> child : node.getChildren()) {
            String line = path + (path.isEmpty() ? "/" : " ") + child;
            if (child.getCommand() != null) {
                System.out.println("  " + line);
            }
            printCommands(child, line);
        }
    }
}
