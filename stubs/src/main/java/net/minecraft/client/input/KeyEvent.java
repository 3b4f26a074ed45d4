// Stand-in for Minecraft's KeyEvent: a key press with its key code, in the code space the mod's
// screens use (USB HID usage ids: Enter 40, Escape 41, Backspace 42, Home 74, Delete 76, End 77,
// Right 79, Left 80, keypad Enter 88, letters a..z from 4, so E is 8).
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) {
        this(key, 0, 0);
    }
}
