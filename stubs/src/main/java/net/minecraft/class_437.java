// Stand-in for Minecraft's screen (intermediary class_437): a title, a size, buttons, and the render, background,
// scroll and close hooks that screens override.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;
    /** The buttons in the order they were added. */
    public final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    /** Sizes the screen and lays it out anew. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = client.field_1772;
        buttons.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected <T extends class_4185> T method_37063(T button) {
        buttons.add(button);
        return button;
    }

    /** Draws the background, then the buttons, each as [index] label. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (int i = 0; i < buttons.size(); i++) {
            context.method_51439(field_22793, class_2561.method_43470("[" + i + "] " + buttons.get(i).method_25369().getString()), 0, 0, -1, false);
        }
    }

    /** The blurred, darkened background over the whole screen. */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.blur();
    }

    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }
}
