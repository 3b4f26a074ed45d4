/*
 * Renders a world holding one chest of each tier, a vanilla chest, an iron pair and two safes, and
 * checks the textures drawn, the particles around opened chests, the safe door's swing and the
 * highlight of a located item. The helpers read what one rendered frame submits: safeVertices
 * picks one textured submit, turn compares door vertices between two frames, and particles counts
 * tinted particles near a block. The single test runs in a fixed order, because later steps reuse
 * the closed safe's vertices and the safe code used earlier.
 */
package in2bubble.upgradedironchests.client;

import static in2bubble.upgradedironchests.TestGame.item;
import static in2bubble.upgradedironchests.TestGame.stack;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.VertexConsumer.Vertex;

import in2bubble.upgradedironchests.In2bubble;
import in2bubble.upgradedironchests.TestGame;
import in2bubble.upgradedironchests.network.ConfigureCurrentChestPayload;
import in2bubble.upgradedironchests.network.SafePasswordSubmitPayload;
import in2bubble.upgradedironchests.network.SelectLinkedItemPayload;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.SubmitNodeCollector.Submit;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Job 26: the block entity renderers, the mod's particles and the highlight of a located chest. */
class RenderingTest {
    static {
        // Runs once when the class loads, before the test touches any game class.
        net.fabricmc.loader.impl.Launch.bootstrap();
    }

    private static List<Vertex> safeVertices(TestGame g, String texture) {
        // Matches on the texture path alone, without its namespace, and takes the first match;
        // orElseThrow fails the test if no submit uses that texture.
        return g.mc.levelRenderer.renderLevel(0).submits().stream()
                .filter(submit -> submit.renderType().texture() != null && submit.renderType().texture().getPath().equals(texture))
                .findFirst().orElseThrow().vertices();
    }

    /** The angle (degrees) by which the door turned about the vertical, from vertex 0 to vertex i of the door. */
    private static double turn(List<Vertex> closed, List<Vertex> open, int i) {
        // Uses the horizontal vector from vertex 0 to vertex i, so a shift of the whole door does
        // not count and only its turn about the vertical remains.
        double before = Math.atan2(closed.get(i).z - closed.get(0).z, closed.get(i).x - closed.get(0).x);
        double after = Math.atan2(open.get(i).z - open.get(0).z, open.get(i).x - open.get(0).x);
        // The remainder wraps the difference into -180..180 degrees; for example, 170 degrees
        // before and 275 after give -255, reported as 105.
        return Math.toDegrees(Math.IEEEremainder(after - before, 2 * Math.PI));
    }

    /** The mod's particles of this tint, all within reach of the block's centre. */
    private static long particles(TestGame g, int rgb, BlockPos pos, double reach) {
        // Keeps only particles whose colour equals rgb exactly, so each tint counts one kind of
        // particle.
        List<Particle> tinted = g.mc.particleEngine.particles().stream().filter(particle -> particle.getColor() == rgb).toList();
        // Measures the 3D distance from the block's centre at pos + 0.5; a particle at (2.5, 1.5,
        // 3.5) near a block at (2, 0, 3) is 1.0 away.
        assertTrue(tinted.stream().allMatch(particle -> Math.hypot(Math.hypot(particle.getX() - pos.getX() - 0.5,
                particle.getY() - pos.getY() - 0.5), particle.getZ() - pos.getZ() - 0.5) < reach),
                Integer.toHexString(rgb) + " particles stay by their block");
        return tinted.size();
    }

    @Test
    void renderersDrawTierTexturesTheSafeDoorSwingParticlesAndTheLocateHighlight() {
        TestGame g = TestGame.start();
        BlockPos iron = g.place(item(In2bubble.IRON_CHEST_ID), 2, 0, 0);
        // Placed next to the iron chest along x, so the two draw as halves with separate left and
        // right textures.
        BlockPos partner = g.place(item(In2bubble.IRON_CHEST_ID), 3, 0, 0);
        BlockPos gold = g.place(item(In2bubble.GOLD_CHEST_ID), 2, 0, 3);
        g.place(item(In2bubble.DIAMOND_CHEST_ID), -2, 0, 3);
        g.place(item(In2bubble.NETHERITE_CHEST_ID), -2, 0, -3);
        g.place(Items.CHEST, 2, 0, -3);
        BlockPos safe = g.place(item(In2bubble.SAFE_CHEST_ID), -3, 0, 0);
        BlockPos diamondSafe = g.place(item(In2bubble.DIAMOND_SAFE_CHEST_ID), 0, 0, -4);
        // Collects the textures into a set, so repeats collapse; the exact match below means no
        // other texture may be drawn.
        Set<String> textures = g.mc.levelRenderer.renderLevel(0).submits().stream()
                .map(submit -> submit.renderType().texture().toString()).collect(Collectors.toSet());
        assertEquals(Set.of("upgraded-iron-chests:entity/chest/iron_left", "upgraded-iron-chests:entity/chest/iron_right",
                "upgraded-iron-chests:entity/chest/gold", "upgraded-iron-chests:entity/chest/diamond",
                "upgraded-iron-chests:entity/chest/netherite", "minecraft:entity/chest/normal",
                "upgraded-iron-chests:textures/block/safe_chest.png", "upgraded-iron-chests:textures/block/diamond_safe_chest.png"), textures);

        g.use(gold);
        g.ticks(5);
        // Counted after five ticks, so the glow particles must still be within 1.5 blocks after
        // moving.
        assertTrue(particles(g, 0xF6D04D, gold, 1.5) >= 15, "gold glow moves by the speed it is given");
        g.close();

        List<Vertex> closed = safeVertices(g, "textures/block/safe_chest.png");
        // Two elements of six faces of four vertices give 48, the body first and the door second;
        // this frame is taken before the safe opens.
        assertEquals(48, closed.size(), "two elements of six faces in the geometry file");
        ChestScreensTest.openNewSafe(g, safe);
        assertEquals(8, particles(g, 0x6F9BA3, safe, 1.0), "safe glow");
        assertEquals(5, particles(g, 0xD3A34F, safe, 1.0), "safe sparks");
        g.close();
        ChestScreensTest.openNewSafe(g, diamondSafe);
        assertEquals(9, particles(g, 0x88DDFF, diamondSafe, 1.0), "diamond glow");
        assertEquals(6, particles(g, 0xE0F8FF, diamondSafe, 1.2), "diamond end rods");
        // After five more ticks the counts stay the same, so no particle has died or left its
        // reach yet.
        g.ticks(5);
        assertEquals(9, particles(g, 0x88DDFF, diamondSafe, 1.0), "still gliding to their ring");
        assertEquals(8, particles(g, 0x6F9BA3, safe, 1.0));
        // Thirty ticks later the plain safe's glow is gone, so its lifetime falls between 5 and 35
        // ticks.
        g.ticks(30);
        assertEquals(0, particles(g, 0x6F9BA3, safe, 1.0), "gone after their lifetime");

        g.close();
        g.use(safe);
        // The door only moves if this code opens the safe; the ten ticks give it time to finish
        // its swing.
        g.send(new SafePasswordSubmitPayload(safe, (byte) 1, "1234", ""));
        g.ticks(10);
        List<Vertex> open = safeVertices(g, "textures/block/safe_chest.png");
        // Compares positions exactly, with no tolerance, so the body's 24 vertices must not move
        // at all.
        assertEquals(closed.subList(0, 24).stream().map(v -> List.of(v.x, v.y, v.z)).toList(),
                open.subList(0, 24).stream().map(v -> List.of(v.x, v.y, v.z)).toList(), "the body stays");
        List<Vertex> doorClosed = closed.subList(24, 48);
        List<Vertex> doorOpen = open.subList(24, 48);
        int turned = 0;
        for (int i = 1; i < 24; i++) {
            // Heights must match within 1e-5, because a turn about the vertical keeps every
            // vertex's y.
            assertEquals(doorClosed.get(i).y, doorOpen.get(i).y, 1e-5);
            Vertex a = doorClosed.get(i);
            // Skips vertices within 0.01 of vertex 0 horizontally, whose direction from vertex 0
            // is too short to give a reliable angle.
            if (Math.hypot(a.x - doorClosed.get(0).x, a.z - doorClosed.get(0).z) > 0.01) {
                assertEquals(105.0, Math.abs(turn(doorClosed, doorOpen, i)), 0.01, "the door swings 105 degrees about the vertical");
                turned++;
            }
        }
        // Makes sure that more than 10 of the 23 vertices were actually checked, so the skip
        // cannot let the test pass empty.
        assertTrue(turned > 10);
        g.close();

        g.chest(iron).setItem(0, stack(Items.DIAMOND, 1));
        g.use(iron);
        g.send(new ConfigureCurrentChestPayload(true, ""));
        g.close();
        g.send(new SelectLinkedItemPayload(stack(Items.DIAMOND, 1)));
        // Vertex coordinates are read as relative to the camera, so the camera's position is added
        // back below to get world coordinates.
        Vec3 camera = g.mc.gameRenderer.mainCamera().position();
        List<Submit> highlight = g.mc.levelRenderer.renderLevel(0).submits().stream()
                .filter(submit -> submit.renderType().name().equals("debug_filled_box")).toList();
        // Two submits, a box and its outline, for each of the two halves, gives 4.
        assertEquals(4, highlight.size(), "a box and its outline on each half");
        // Averages each submit's vertices to find its centre and floors that to a block, which
        // must give exactly the iron chest and its partner.
        assertEquals(Set.of(iron, partner), highlight.stream().map(submit -> BlockPos.containing(
                camera.x + submit.vertices().stream().mapToDouble(v -> v.x).average().orElseThrow(),
                camera.y + submit.vertices().stream().mapToDouble(v -> v.y).average().orElseThrow(),
                camera.z + submit.vertices().stream().mapToDouble(v -> v.z).average().orElseThrow())).collect(Collectors.toSet()));
    }
}
