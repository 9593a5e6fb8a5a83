/*
 * Shows a 360x170 confirmation panel with an item name, count, price and fee. Each of its two
 * buttons sends one response packet, true to list or false to cancel, and then closes the screen.
 * init places the buttons from the panel geometry the parent class supplies. render draws the
 * panel, lets the parent draw its widgets, then writes the text rows.
 */
package com.jalralin.modid.client.screen;

import com.jalralin.modid.network.SellConfirmResponsePacket;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

public class SellConfirmScreen extends AbstractConfirmScreen {
    private final String itemName;
    private final int count;
    private final long price;
    private final long fee;

    public SellConfirmScreen(String itemName, int count, long price, long fee) {
        super(class_2561.method_43471("screen.jalralin.confirm.title"), 360, 170);
        this.itemName = itemName;
        this.count = count;
        this.price = price;
        this.fee = fee;
    }

    @Override
    protected void method_25426() {
        int x = this.getPanelX();
        int y = this.getPanelY();
        int pw = this.getPanelWidth();
        int ph = this.getPanelHeight();

        // Each button takes half the width left after 40 pixels of margins, capped at 140. At
        // width 360 that is min(140, 160) = 140, so the buttons sit at x+12 and x+208, 30 pixels
        // above the bottom edge.
        int btnWidth = Math.min(140, (pw - 40) / 2);
        method_37063(class_4185.method_46430(class_2561.method_43471("screen.jalralin.button.list"), b -> {
            ClientPlayNetworking.send(new SellConfirmResponsePacket(true));
            this.method_25419();
        }).method_46434(x + 12, y + ph - 30, btnWidth, 20).method_46431());

        method_37063(class_4185.method_46430(class_2561.method_43471("screen.jalralin.button.cancel"), b -> {
            ClientPlayNetworking.send(new SellConfirmResponsePacket(false));
            this.method_25419();
        }).method_46434(x + pw - btnWidth - 12, y + ph - 30, btnWidth, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The panel is drawn with the sell_confirm title key rather than the title given to the
        // constructor. It is drawn before the parent render so the buttons appear over it.
        this.renderPanelBackground(graphics, class_2561.method_43471("screen.jalralin.sell_confirm.title"));
        super.method_25394(graphics, mouseX, mouseY, delta);
        int x = this.getPanelX();
        int y = this.getPanelY();
        int pw = this.getPanelWidth();

        int textX = x + 12;
        int textY = y + 34;
        int maxTextWidth = pw - 24;
        // The three fixed rows sit 16 pixels apart at y+34, y+50 and y+66, and price and fee are
        // passed as raw numbers for the translation to format.
        graphics.method_51439(this.field_22793, class_2561.method_43469("screen.jalralin.sell_confirm.item", this.itemName, this.count), textX, textY, 0xFFE3E8F2, false);
        graphics.method_51439(this.field_22793, class_2561.method_43469("screen.jalralin.sell_confirm.price", this.price), textX, textY + 16, 0xFFFFDF7A, false);
        graphics.method_51439(this.field_22793, class_2561.method_43469("screen.jalralin.sell_confirm.fee", this.fee), textX, textY + 32, 0xFFFF8484, false);

        List<class_5481> hint = this.field_22793.method_1728(
                class_2561.method_43471("screen.jalralin.sell_confirm.hint"), maxTextWidth);
        // The wrapped hint starts 20 pixels below the fee row, at y+86, and wraps at 336 pixels
        // (panel width minus 12 on each side). Each further line drops by the font height plus 1.
        int hintY = textY + 52;
        for (class_5481 line : hint) {
            graphics.method_51430(this.field_22793, line, textX, hintY, 0xFF9FAAC1, false);
            hintY += this.field_22793.field_2000 + 1;
        }
    }
}
