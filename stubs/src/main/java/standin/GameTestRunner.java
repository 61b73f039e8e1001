// Stand-in for the game's game-test server: runs each @GameTest of the mod's @GameTestHolder classes in its own clear area of the overworld.
package standin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;

/**
 * Each test method is called with a helper whose origin is 64 blocks further along x than the
 * last. The server is then ticked one tick at a time until the helper reports success or the
 * timeout passes. Afterwards only non-player entities within 48 blocks of that origin are removed.
 */
public final class GameTestRunner {
    public record TestCase(String name, Method method, int timeoutTicks) {
        @Override
        public String toString() {
            return name;
        }
    }

    // Every test gets its own area, far from spawn and from the others; the floor is at y = -1.
    private static final AtomicInteger NEXT_AREA = new AtomicInteger();

    private GameTestRunner() {
    }

    public static List<TestCase> findTests() {
        Launcher.load();
        List<TestCase> tests = new ArrayList<>();
        for (Class<?> c : Launcher.modClasses()) {
            if (!c.isAnnotationPresent(GameTestHolder.class)) {
                continue;
            }
            Method[] methods = c.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest test = method.getAnnotation(GameTest.class);
                if (test != null) {
                    String name = c.getSimpleName().toLowerCase(Locale.ROOT) + "." + method.getName().toLowerCase(Locale.ROOT);
                    tests.add(new TestCase(name, method, test.timeoutTicks()));
                }
            }
        }
        return tests;
    }

    // Runs one test on a fresh server; a failed assert or a timeout throws GameTestAssertException.
    public static void run(TestCase test) {
        Launcher launcher = Launcher.load();
        launcher.startServer();
        try {
            run(launcher, test);
        } finally {
            launcher.stop();
        }
    }

    public static void run(Launcher launcher, TestCase test) {
        ServerLevel level = launcher.server().overworld();
        BlockPos origin = new BlockPos(1000 + 64 * NEXT_AREA.getAndIncrement(), -1, 1000);
        GameTestHelper helper = new GameTestHelper(level, origin);
        try {
            try {
                test.method().setAccessible(true);
                test.method().invoke(null, helper);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException runtime) {
                    throw runtime;
                }
                if (e.getCause() instanceof Error error) {
                    throw error;
                }
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            while (!helper.hasSucceeded()) {
                if (helper.getTick() >= test.timeoutTicks()) {
                    throw new GameTestAssertException("Test " + test.name() + " timed out after " + test.timeoutTicks() + " ticks");
                }
                launcher.tick(1);
                helper.tick();
            }
        } finally {
            for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(origin).inflate(48.0D), e -> !(e instanceof Player))) {
                entity.discard();
            }
        }
    }
}
