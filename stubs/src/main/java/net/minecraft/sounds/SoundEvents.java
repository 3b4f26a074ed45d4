// Stand-in for Minecraft's SoundEvents: the vanilla sounds this mod names, registered on first use.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent NETHERITE_BLOCK_PLACE = register("block.netherite_block.place");
    public static final SoundEvent NETHERITE_BLOCK_FALL = register("block.netherite_block.fall");
    public static final SoundEvent IRON_DOOR_OPEN = register("block.iron_door.open");
    public static final SoundEvent IRON_DOOR_CLOSE = register("block.iron_door.close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = register("block.iron_trapdoor.open");
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = register("block.iron_trapdoor.close");
    public static final SoundEvent COPPER_TRAPDOOR_OPEN = register("block.copper_trapdoor.open");
    public static final SoundEvent COPPER_TRAPDOOR_CLOSE = register("block.copper_trapdoor.close");
    public static final SoundEvent COPPER_BULB_TURN_ON = register("block.copper_bulb.turn_on");
    public static final SoundEvent METAL_PRESSURE_PLATE_CLICK_ON = register("block.metal_pressure_plate.click_on");
    public static final SoundEvent METAL_PRESSURE_PLATE_CLICK_OFF = register("block.metal_pressure_plate.click_off");
    public static final SoundEvent BEACON_POWER_SELECT = register("block.beacon.power_select");
    public static final SoundEvent BEACON_ACTIVATE = register("block.beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent LODESTONE_COMPASS_LOCK = register("item.lodestone_compass.lock");
    public static final SoundEvent END_PORTAL_FRAME_FILL = register("block.end_portal_frame.fill");
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("block.amethyst_block.chime");
    public static final SoundEvent ENCHANTMENT_TABLE_USE = register("block.enchantment_table.use");
    public static final SoundEvent CHEST_OPEN = register("block.chest.open");
    public static final SoundEvent CHEST_CLOSE = register("block.chest.close");
    public static final SoundEvent CHEST_LOCKED = register("block.chest.locked");
    public static final SoundEvent ENDER_CHEST_OPEN = register("block.ender_chest.open");
    public static final SoundEvent ENDER_CHEST_CLOSE = register("block.ender_chest.close");
    /**
     * These three are direct holders with no registry key, while the game's are references to the
     * registered entries.
     */
    public static final Holder<SoundEvent> ARMOR_EQUIP_GOLD = Holder.direct(register("item.armor.equip_gold"));
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = Holder.direct(register("ui.button.click"));
    public static final Holder<SoundEvent> NOTE_BLOCK_BASS = Holder.direct(register("block.note_block.bass"));

    private SoundEvents() {
    }

    private static SoundEvent register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
