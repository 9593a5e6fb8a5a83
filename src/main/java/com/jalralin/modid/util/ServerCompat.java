/*
 * Returns the player's server from method_5682, or, when that is null, the one reached through
 * method_51469.
 */
package com.jalralin.modid.util;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ServerCompat {
   private ServerCompat() {
   }

   public static MinecraftServer getServer(class_3222 player) {
      MinecraftServer server = player.method_5682();
      return server != null ? server : player.method_51469().method_8503();
   }
}
