// Stand-in for Minecraft's ClientLevel: the client's copy of the level, built from the block
// changes the server sends. It records the particles added to it and hands each to the particle
// engine, which makes it through its type's provider.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final Minecraft minecraft;
    private final List<AddedParticle> particles = new ArrayList<>();

    public ClientLevel(Minecraft minecraft, ResourceKey<Level> dimension, long gameTime) {
        super(dimension, true);
        this.minecraft = minecraft;
        this.gameTime = gameTime;
    }

    /** One client tick: time, block entity tickers, then animateTick of blocks within 16 of the player. */
    public void tick() {
        gameTime++;
        tickBlockEntities();
        if (minecraft.player != null) {
            BlockPos center = minecraft.player.blockPosition();
            for (BlockPos pos : blockPositions()) {
                if (pos.distSqr(center) <= 256.0) {
                    BlockState state = getBlockState(pos);
                    state.getBlock().animateTick(state, this, pos, getRandom());
                }
            }
        }
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        particles.add(new AddedParticle(particle, x, y, z, xd, yd, zd));
        minecraft.particleEngine.createParticle(this, particle, x, y, z, xd, yd, zd);
    }

    public List<AddedParticle> particles() {
        return particles;
    }

    public record AddedParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
    }
}
