// Stand-in for Minecraft's KeyEvent: a key press with its GLFW key code (Escape 256, Enter 257,
// Backspace 259, Delete 261, Right 262, Left 263, Home 268, End 269, letters as upper-case ASCII).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }
}
