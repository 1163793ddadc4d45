// Stand-in for Blaze3D's RenderSystem (com.mojang.blaze3d, real one in the game): blend switches with no renderer behind them.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private RenderSystem() {}

    public static void enableBlend() {}

    public static void defaultBlendFunc() {}

    public static void disableBlend() {}
}
