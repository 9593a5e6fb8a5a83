/*
 * Confirmation dialog for buying one listing. The constructor stores the listing id, item, count,
 * price and seller, and method_25426 places a buy button and a cancel button. Both buttons send
 * BuyConfirmResponsePacket with the same listingId, true for buy and false for cancel, and then
 * call method_25419. The render draws three fixed rows and a hint wrapped to the panel width.
 */
package com.jalralin.modid.client.screen;

import com.jalralin.modid.network.BuyConfirmResponsePacket;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

public class BuyConfirmScreen extends AbstractConfirmScreen {
    /**
     * The listing id is never drawn; it is kept only so the buttons can send it back.
     */
    private final int listingId;
    private final String itemName;
    private final int count;
    private final long price;
    private final String sellerName;

    public BuyConfirmScreen(int listingId, String itemName, int count, long price, String sellerName) {
        super(class_2561.method_43471("screen.jalralin.buy_confirm.title"), 360, 170);
        this.listingId = listingId;
        this.itemName = itemName;
        this.count = count;
        this.price = price;
        this.sellerName = sellerName;
    }

    @Override
    protected void method_25426() {
        int x = getPanelX();
        int y = getPanelY();
        int pw = getPanelWidth();
        int ph = getPanelHeight();
        // Example: a 360 panel gives min(140, 160) = 140, and a 260 panel gives min(140, 110) =
        // 110.
        int btnWidth = Math.min(140, (pw - 40) / 2);

        // Buy sits 12 px in from the left and 30 px above the panel bottom.
        class_4185 buyBtn = class_4185.method_46430(class_2561.method_43471("screen.jalralin.button.buy"), button -> {
            ClientPlayNetworking.send(new BuyConfirmResponsePacket(true, listingId));
            this.method_25419();
        }).method_46434(x + 12, y + ph - 30, btnWidth, 20).method_46431();
        this.method_37063(buyBtn);

        // Cancel mirrors buy at the right edge, with the same width.
        class_4185 cancelBtn = class_4185.method_46430(class_2561.method_43471("screen.jalralin.button.cancel"), button -> {
            ClientPlayNetworking.send(new BuyConfirmResponsePacket(false, listingId));
            this.method_25419();
        }).method_46434(x + pw - btnWidth - 12, y + ph - 30, btnWidth, 20).method_46431();
        this.method_37063(cancelBtn);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The header uses the same key as the title passed to super.
        renderPanelBackground(graphics, class_2561.method_43471("screen.jalralin.buy_confirm.title"));
        super.method_25394(graphics, mouseX, mouseY, delta);

        int x = getPanelX();
        int y = getPanelY();
        int pw = getPanelWidth();
        int textX = x + 12;
        int textY = y + 34;
        int maxTextWidth = pw - 24;

        // These three rows are drawn at full width, 16 px apart from y + 34; only the hint below
        // is wrapped to maxTextWidth.
        graphics.method_51439(this.field_22793,
                class_2561.method_43469("screen.jalralin.buy_confirm.item", itemName, count),
                textX, textY, 0xFFE3E8F2, false);
        graphics.method_51439(this.field_22793,
                class_2561.method_43469("screen.jalralin.buy_confirm.seller", sellerName),
                textX, textY + 16, 0xFFBCC7DA, false);
        graphics.method_51439(this.field_22793,
                class_2561.method_43469("screen.jalralin.buy_confirm.price", price),
                textX, textY + 32, 0xFFFFDF7A, false);

        // The hint starts 52 px below textY, 4 px past the next 16 px step after the price row.
        // Each wrapped line adds field_2000 + 1.
        List<class_5481> hint = this.field_22793.method_1728(
                class_2561.method_43471("screen.jalralin.buy_confirm.hint"), maxTextWidth);
        int hintY = textY + 52;
        for (class_5481 line : hint) {
            graphics.method_51430(this.field_22793, line, textX, hintY, 0xFF9FAAC1, false);
            hintY += this.field_22793.field_2000 + 1;
        }
    }
}
