// Stand-in for Fabric API's WorldRenderContext: the pose stack and the submit collector of the frame.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;

public record WorldRenderContext(PoseStack matrices, SubmitNodeCollector commandQueue) {
}
