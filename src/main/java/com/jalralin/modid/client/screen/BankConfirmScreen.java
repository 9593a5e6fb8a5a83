/*
 * Confirmation dialog for one bank trade, built from the fields of OpenBankConfirmPacket: the
 * action, the item, the requested and accepted counts, the unit price with its tax percent, and
 * the total. The screen computes none of these values; it only lays them out under a header chosen
 * from the action. Each of the two buttons sends one BankConfirmResponsePacket, true for confirm
 * and false for cancel, and then calls method_25419.
 */
package com.jalralin.modid.client.screen;

import com.jalralin.modid.network.BankConfirmResponsePacket;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

public class BankConfirmScreen extends AbstractConfirmScreen {
    private final String action;
    private final String itemName;
    private final int requested;
    private final int accepted;
    private final long price;
    private final long total;
    private final int taxPercent;

    public BankConfirmScreen(String action, String itemName, int requested, int accepted, long price, long total, int taxPercent) {
        // The panel is at most 380 by 188. The title passed here is not the header that gets
        // drawn; the render picks that from the action.
        super(class_2561.method_43471("screen.jalralin.confirm.title"), 380, 188);
        this.action = action;
        this.itemName = itemName;
        this.requested = requested;
        this.accepted = accepted;
        this.price = price;
        this.total = total;
        this.taxPercent = taxPercent;
    }

    @Override
    protected void method_25426() {
        int x = getPanelX();
        int y = getPanelY();
        int pw = getPanelWidth();
        int ph = getPanelHeight();
        // Example: a 380 panel gives min(140, 170) = 140 per button, and a 276 panel gives
        // min(140, 118) = 118.
        int btnWidth = Math.min(140, (pw - 40) / 2);

        // Confirm sits 12 px in from the left and 30 px above the panel bottom, so its 20 px
        // height leaves a 10 px gap below it.
        class_4185 confirmBtn = class_4185.method_46430(class_2561.method_43471("screen.jalralin.button.confirm"), button -> {
            ClientPlayNetworking.send(new BankConfirmResponsePacket(true));
            this.method_25419();
        }).method_46434(x + 12, y + ph - 30, btnWidth, 20).method_46431();
        this.method_37063(confirmBtn);

        // Cancel mirrors confirm at the right edge, at x + pw - btnWidth - 12, with the same
        // width.
        class_4185 cancelBtn = class_4185.method_46430(class_2561.method_43471("screen.jalralin.button.cancel"), button -> {
            ClientPlayNetworking.send(new BankConfirmResponsePacket(false));
            this.method_25419();
        }).method_46434(x + pw - btnWidth - 12, y + ph - 30, btnWidth, 20).method_46431();
        this.method_37063(cancelBtn);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // Any action other than exactly "buyfrom" shows the sell title, including the same word in
        // a different case.
        class_2561 titleText = class_2561.method_43471(action.equals("buyfrom") ? "screen.jalralin.bank_buy.title" : "screen.jalralin.bank_sell.title");
        renderPanelBackground(graphics, titleText);

        // super's render runs after the panel so the buttons are drawn on top of it; the text rows
        // below are drawn after that.
        super.method_25394(graphics, mouseX, mouseY, delta);

        int x = getPanelX();
        int y = getPanelY();
        int pw = getPanelWidth();
        int textX = x + 12;
        int textY = y + 34;

        int maxTextWidth = pw - 24;
        // Only the item line wraps, to pw - 24. Each wrapped line moves yCursor down by field_2000
        // + 1, and the fixed rows below move with it.
        List<class_5481> itemLines = this.field_22793.method_1728(
                class_2561.method_43469("screen.jalralin.bank.resource", itemName), maxTextWidth);
        int yCursor = textY;
        for (class_5481 line : itemLines) {
            graphics.method_51430(this.field_22793, line, textX, yCursor, 0xFFE3E8F2, false);
            yCursor += this.field_22793.field_2000 + 1;
        }

        // Example: with field_2000 = 9 and a single item line, yCursor is y + 44, so the four rows
        // land at y + 46, 62, 78 and 94.
        graphics.method_51439(this.field_22793,
                class_2561.method_43469("screen.jalralin.bank.requested", requested),
                textX, yCursor + 2, 0xFFBCC7DA, false);

        graphics.method_51439(this.field_22793,
                class_2561.method_43469("screen.jalralin.bank.accepted", accepted),
                textX, yCursor + 18, 0xFFFFFFFF, false);

        graphics.method_51439(this.field_22793,
                class_2561.method_43469("screen.jalralin.bank.unit_price", price, taxPercent),
                textX, yCursor + 34, 0xFFBCC7DA, false);

        // The total is shown as the packet sent it; it is not recomputed from the price, the
        // accepted count and the tax.
        graphics.method_51439(this.field_22793,
                class_2561.method_43469("screen.jalralin.bank.total", total),
                textX, yCursor + 50, 0xFFFFDF7A, false);
    }
}
