// Stand-in for Blaze3D's PoseStack: a stack of model transforms (4x4 matrices, row-major).
package com.mojang.blaze3d.vertex;

import com.mojang.math.Transformation;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(new float[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}));
    }

    public void pushPose() {
        poses.push(new Pose(last().matrix.clone()));
    }

    public void popPose() {
        if (poses.size() == 1) {
            throw new IllegalStateException("Pose stack underflow");
        }
        poses.pop();
    }

    public Pose last() {
        return poses.peek();
    }

    public void translate(double x, double y, double z) {
        mulPose(new Transformation(new float[] {1, 0, 0, (float) x, 0, 1, 0, (float) y, 0, 0, 1, (float) z, 0, 0, 0, 1}));
    }

    public void mulPose(Transformation transformation) {
        float[] a = last().matrix;
        float[] b = transformation.matrix();
        float[] product = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                float sum = 0;
                for (int k = 0; k < 4; k++) {
                    sum += a[row * 4 + k] * b[k * 4 + column];
                }
                product[row * 4 + column] = sum;
            }
        }
        System.arraycopy(product, 0, a, 0, 16);
    }

    /** One entry of the stack: the transform of points and, without its translation, of normals. */
    public static final class Pose {
        final float[] matrix;

        Pose(float[] matrix) {
            this.matrix = matrix;
        }

        public Pose copy() {
            return new Pose(matrix.clone());
        }

        /**
         * With w 0 this turns a normal by the upper 3x3 of the pose matrix itself, whereas
         * Minecraft's Pose keeps a separate normal matrix, the inverse transpose of that part, for
         * normals.
         */
        float[] transform(float x, float y, float z, float w) {
            float[] out = new float[3];
            for (int row = 0; row < 3; row++) {
                out[row] = matrix[row * 4] * x + matrix[row * 4 + 1] * y + matrix[row * 4 + 2] * z + matrix[row * 4 + 3] * w;
            }
            return out;
        }
    }
}
