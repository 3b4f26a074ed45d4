// Stand-in for Fabric Loader's class loading: a child-first system class loader that applies the mixins.
package net.fabricmc.loader.impl;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Started as the JVM's system class loader with
 * {@code -Djava.system.class.loader=net.fabricmc.loader.impl.StandInClassLoader}. It reads its
 * URLs from {@code java.class.path} and defines every class itself, after the Mixin transformer,
 * except the JDK, the Mixin library, ASM, Google's libraries and the loader's own packages, which
 * come from the parent so that there is one shared copy of each.
 */
public final class StandInClassLoader extends URLClassLoader {
    private static final String[] PARENT_PACKAGES = {
        "java.", "javax.", "jdk.", "sun.", "com.sun.",
        "org.spongepowered.", "org.objectweb.asm.", "com.google.",
        "net.fabricmc.loader.", "net.fabricmc.api."
    };

    private final Set<String> invalidClasses = ConcurrentHashMap.newKeySet();
    private volatile IMixinTransformer transformer;
    private boolean starting;

    public StandInClassLoader(ClassLoader parent) {
        super(classPath(), parent);
    }

    private static URL[] classPath() {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            try {
                urls.add(new File(entry.isEmpty() ? "." : entry).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalArgumentException("Bad class path entry: " + entry, e);
            }
        }
        return urls.toArray(new URL[0]);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            if (invalidClasses.contains(name)) {
                throw new ClassNotFoundException(name + " was marked invalid by Mixin");
            }
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null) {
                if (fromParent(name)) {
                    loaded = getParent().loadClass(name);
                } else {
                    byte[] bytes = readOwnClass(name);
                    if (bytes != null) {
                        bytes = transformer().transformClassBytes(name, name, bytes);
                        loaded = defineClass(name, bytes, 0, bytes.length);
                    } else {
                        loaded = loadMissing(name);
                    }
                }
            }
            if (resolve) {
                resolveClass(loaded);
            }
            return loaded;
        }
    }

    /** A class not on the class path: the parent's, or one Mixin makes (a mixin's anonymous class). */
    private Class<?> loadMissing(String name) throws ClassNotFoundException {
        try {
            return getParent().loadClass(name);
        } catch (ClassNotFoundException e) {
            byte[] bytes = transformer().generateClass(MixinEnvironment.getCurrentEnvironment(), name);
            if (bytes == null) {
                throw e;
            }
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    private static boolean fromParent(String name) {
        for (String prefix : PARENT_PACKAGES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private byte[] readOwnClass(String name) {
        URL url = findResource(name.replace('.', '/') + ".class");
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + url, e);
        }
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    void markInvalid(String name) {
        invalidClasses.add(name);
    }

    /** Starts Mixin on the first class this loader defines: nothing may run while the JVM creates it. */
    private IMixinTransformer transformer() {
        IMixinTransformer current = transformer;
        if (current != null) {
            return current;
        }
        synchronized (this) {
            if (transformer == null) {
                if (starting) {
                    throw new IllegalStateException("A game or mod class was loaded while Mixin was starting");
                }
                starting = true;
                try {
                    transformer = startMixin();
                } finally {
                    starting = false;
                }
            }
            return transformer;
        }
    }

    private IMixinTransformer startMixin() {
        MixinBootstrap.init();
        // One process holds the integrated server and the client, so both mixin lists apply.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        for (String config : ModJsonFiles.mixinConfigs(this)) {
            Mixins.addConfiguration(config);
        }
        try {
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot move Mixin to its DEFAULT phase", e);
        }
        IMixinTransformer started = ((StandInMixinService) MixinService.getService()).transformer();
        if (started == null) {
            throw new IllegalStateException("Mixin offered no transformer");
        }
        return started;
    }
}
