// Stand-in for Minecraft's MutableComponent: text resolved through the en_us language files,
// with %s / %d arguments; an unknown key shows as the key itself.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        String pattern = Language.getInstance().getOrDefault(key);
        Object[] resolved = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        try {
            // String.format takes any Java format here; the game substitutes only %s, %1$s-style
            // and %%, and shows the raw pattern for anything else.
            return String.format(Locale.ROOT, pattern, resolved);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof MutableComponent component && Objects.equals(text, component.text)
                && Objects.equals(key, component.key) && Arrays.equals(args, component.args);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, Arrays.hashCode(args));
    }

    @Override
    public String toString() {
        return key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
