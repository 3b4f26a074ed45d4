package in2bubble.upgradedironchests.client;

import in2bubble.upgradedironchests.settings.ModSettingsValues;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * The client's own copy of the settings, kept in upgraded-iron-chests-client.properties in the
 * config folder, so the choice survives restarts and applies while no server is reachable.
 */
final class ClientSettingsStore {
    private static final String FILE_NAME = "upgraded-iron-chests-client.properties";

    /**
     * pendingServerApply marks values saved while offline; the next server reply merges them.
     */
    record Saved(ModSettingsValues values, boolean pendingServerApply) {
    }

    private ClientSettingsStore() {
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * A missing file gives the defaults with nothing pending, and so does a file that cannot be
     * read (the failure is only printed). A missing key keeps its default.
     */
    static Saved load() {
        Path path = path();
        if (!Files.exists(path)) {
            return new Saved(ModSettingsValues.DEFAULT, false);
        }
        try (InputStream in = Files.newInputStream(path)) {
            Properties props = new Properties();
            props.load(in);
            ModSettingsValues defaults = ModSettingsValues.DEFAULT;
            return new Saved(new ModSettingsValues(
                    flag(props, "quickStackEnabled", defaults.quickStackEnabled()),
                    flag(props, "depositAllEnabled", defaults.depositAllEnabled()),
                    flag(props, "autoCompactionEnabled", defaults.autoCompactionEnabled()),
                    flag(props, "particlesEnabled", defaults.particlesEnabled()),
                    Integer.parseInt(props.getProperty("transferRange", String.valueOf(defaults.transferRange())).trim())),
                    flag(props, "pendingServerApply", false));
        } catch (Exception e) {
            e.printStackTrace();
            return new Saved(ModSettingsValues.DEFAULT, false);
        }
    }

    private static boolean flag(Properties props, String key, boolean fallback) {
        String value = props.getProperty(key);
        return value == null ? fallback : Boolean.parseBoolean(value.trim());
    }

    /**
     * Rewrites the whole file. Failures are only printed, so the values stay active in memory.
     */
    static void save(Saved saved) {
        ModSettingsValues values = saved.values();
        Properties props = new Properties();
        props.setProperty("quickStackEnabled", String.valueOf(values.quickStackEnabled()));
        props.setProperty("depositAllEnabled", String.valueOf(values.depositAllEnabled()));
        props.setProperty("autoCompactionEnabled", String.valueOf(values.autoCompactionEnabled()));
        props.setProperty("particlesEnabled", String.valueOf(values.particlesEnabled()));
        props.setProperty("transferRange", String.valueOf(values.transferRange()));
        props.setProperty("pendingServerApply", String.valueOf(saved.pendingServerApply()));
        try (OutputStream out = Files.newOutputStream(path())) {
            props.store(out, "Upgraded Iron Chests client settings");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
