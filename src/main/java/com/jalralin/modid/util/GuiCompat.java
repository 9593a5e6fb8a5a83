/*
 * Wraps one texture draw so callers pass position, UV, size and texture size, with the
 * render-layer function fixed to class_1921::method_62277.
 */
package com.jalralin.modid.util;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;

public final class GuiCompat {
   private GuiCompat() {
   }

   public static void blitTexture(class_332 graphics, class_2960 texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {
      graphics.method_25290(class_1921::method_62277, texture, x, y, u, v, width, height, texWidth, texHeight);
   }
}
