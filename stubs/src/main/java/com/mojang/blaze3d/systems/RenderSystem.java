// Stand-in for Blaze3D's RenderSystem (com.mojang.blaze3d, real one in the game): only the blend switch, with no renderer behind it.
package com.mojang.blaze3d.systems;

public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }

    public static void defaultBlendFunc() {}

    public static void disableBlend() { blend = false; }
}
