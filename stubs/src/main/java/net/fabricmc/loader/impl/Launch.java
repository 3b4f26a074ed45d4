// Stand-in for Fabric Loader's launcher: runs the mod's entry points, then the stand-in game's main class.
package net.fabricmc.loader.impl;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;

/**
 * {@code java -Djava.system.class.loader=net.fabricmc.loader.impl.StandInClassLoader -cp ...
 * net.fabricmc.loader.impl.Launch [--configDir DIR] [--main CLASS] [game arguments]}
 */
public final class Launch {
    private static final String DEFAULT_MAIN = "net.minecraft.client.main.Main";

    private static boolean started;
    private static Throwable failure;

    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        String mainClass = DEFAULT_MAIN;
        List<String> gameArgs = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--configDir") && i + 1 < args.length) {
                System.setProperty(FabricLoaderImpl.CONFIG_DIR_PROPERTY, args[++i]);
            } else if (args[i].equals("--main") && i + 1 < args.length) {
                mainClass = args[++i];
            } else {
                gameArgs.add(args[i]);
            }
        }
        // The "main" and "client" entry points run here, before the game's main method is called,
        // whereas Fabric Loader runs them from inside the game's own startup.
        bootstrap();
        try {
            Class.forName(mainClass, true, ClassLoader.getSystemClassLoader())
                    .getMethod("main", String[].class)
                    .invoke(null, (Object) gameArgs.toArray(new String[0]));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Runs the "main" then the "client" entry points, once per JVM; tests call it to start the mod. */
    public static synchronized void bootstrap() {
        if (failure != null) {
            throw new IllegalStateException("The mod failed to start earlier", failure);
        }
        if (started) {
            return;
        }
        if (!(ClassLoader.getSystemClassLoader() instanceof StandInClassLoader)) {
            throw new IllegalStateException("Start the JVM with -Djava.system.class.loader="
                    + StandInClassLoader.class.getName() + " so that the mixins are applied");
        }
        try {
            for (ModInitializer initializer : FabricLoaderImpl.INSTANCE.getEntrypoints("main", ModInitializer.class)) {
                initializer.onInitialize();
            }
            for (ClientModInitializer initializer
                    : FabricLoaderImpl.INSTANCE.getEntrypoints("client", ClientModInitializer.class)) {
                initializer.onInitializeClient();
            }
            started = true;
        } catch (RuntimeException | Error e) {
            failure = e;
            throw e;
        }
    }
}
