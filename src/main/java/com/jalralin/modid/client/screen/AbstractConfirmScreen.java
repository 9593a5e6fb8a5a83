/*
 * Base class for the centered dialog screens. A subclass passes a maximum panel size, and the
 * getters shrink it to fit the screen with a 12 px margin on each side, then center it. Subclasses
 * place their buttons from the same getters in method_25426. In their render they call
 * renderPanelBackground first, then super's render, then draw their own text. method_25419 also
 * calls method_1507(null) on the held client.
 */
package com.jalralin.modid.client.screen;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

public abstract class AbstractConfirmScreen extends class_437 {
    /**
     * These are upper bounds only; the size actually drawn comes from getPanelWidth and
     * getPanelHeight.
     */
    protected final int maxPanelWidth;
    protected final int maxPanelHeight;

    protected AbstractConfirmScreen(class_2561 title, int maxPanelWidth, int maxPanelHeight) {
        super(title);
        this.maxPanelWidth = maxPanelWidth;
        this.maxPanelHeight = maxPanelHeight;
    }

    protected int getPanelWidth() {
        // Example: a maximum of 380 on a 300-wide screen gives min(380, 276) = 276.
        return Math.min(maxPanelWidth, this.field_22789 - 24);
    }

    protected int getPanelHeight() {
        return Math.min(maxPanelHeight, this.field_22790 - 24);
    }

    protected int getPanelX() {
        // Example: a width of 300 with a 276 panel gives x = 12; the integer division drops an odd
        // leftover pixel.
        return (this.field_22789 - getPanelWidth()) / 2;
    }

    protected int getPanelY() {
        return (this.field_22790 - getPanelHeight()) / 2;
    }

    @Override
    public void method_25419() {
        // The client reference is read before super runs, and method_1507(null) is called only
        // when that reference is non-null.
        class_310 mc = this.field_22787;
        super.method_25419();
        if (mc != null) {
            mc.method_1507(null);
        }
    }

    /**
     * Draws nothing: the base render draws this background first, over the panel that the
     * subclasses draw before calling it, and renderPanelBackground already dims the whole screen.
     */
    @Override
    public void method_25420(class_332 graphics, int mouseX, int mouseY, float delta) {
    }

    protected void renderPanelBackground(class_332 graphics, class_2561 headerText) {
        int pw = getPanelWidth();
        int ph = getPanelHeight();
        int px = getPanelX();
        int py = getPanelY();

        // Draw order matters: the full-screen dim, the panel fill, the border, then a header strip
        // from py+1 to py+24 inside the border, then the header text at (px+10, py+8).
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xCC050608);
        graphics.method_25294(px, py, px + pw, py + ph, 0xFF161A22);
        drawBorder(graphics, px, py, pw, ph, 0xFF6F7C93);
        graphics.method_25294(px + 1, py + 1, px + pw - 1, py + 24, 0xFF222A38);
        graphics.method_51439(this.field_22793, headerText, px + 10, py + 8, 0xFFFFFFFF, false);
    }

    public static void drawBorder(class_332 graphics, int x, int y, int w, int h, int color) {
        // Four one-pixel strips run along the edges of the w by h rectangle, so each corner pixel
        // is filled twice.
        graphics.method_25294(x, y, x + w, y + 1, color);
        graphics.method_25294(x, y + h - 1, x + w, y + h, color);
        graphics.method_25294(x, y, x + 1, y + h, color);
        graphics.method_25294(x + w - 1, y, x + w, y + h, color);
    }
}
