// Stand-in for Fabric API's HUD render event: called each frame to draw on top of the game.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = EventFactory.createArrayBacked(HudRenderCallback.class,
            listeners -> (drawContext, tickCounter) -> {
                for (HudRenderCallback l : listeners) {
                    l.onHudRender(drawContext, tickCounter);
                }
            });

    void onHudRender(class_332 drawContext, class_9779 tickCounter);
}
