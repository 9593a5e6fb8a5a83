/*
 * Draws the market container as a six-row chest-style panel, then adds two optional panels built
 * from market data held on the client: a one-line stats bar across the top of the container and a
 * rates list to its right. The constructor fixes the 176x222 background size, and both the
 * background pass and the render pass use it to centre the panel. The render pass fills the
 * screen, draws the container, then the panels, and draws the hovered-item tooltip last.
 */
package com.jalralin.modid.client.screen;

import com.jalralin.modid.client.JalraLinClient;
import com.jalralin.modid.screen.MarketMenu;
import com.jalralin.modid.util.GuiCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1661;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;
import net.minecraft.class_5481;

public class MarketScreen extends class_465<MarketMenu> {
    private static final class_2960 TEXTURE = class_2960.method_60654("minecraft:textures/gui/container/generic_54.png");
    private static final int ROWS = 6;

    public MarketScreen(MarketMenu handler, class_1661 inventory, class_2561 title) {
        super(handler, inventory, title);
        this.field_2792 = 176;
        this.field_2779 = 222;
        // A title y of -1000 places the title text far outside the panel, so it is not seen.
        this.field_25268 = -1000;
        // The inventory label sits 94 pixels above the bottom edge: 222 - 94 = 128.
        this.field_25270 = this.field_2779 - 94;
    }

    @Override
    protected void method_2389(class_332 graphics, float delta, int mouseX, int mouseY) {
        int x = (this.field_22789 - this.field_2792) / 2;
        int y = (this.field_22790 - this.field_2779) / 2;
        // 17 pixels of header plus six 18-pixel rows gives 125, the height of the slot area copied
        // from the top of the texture.
        int topHeight = 17 + ROWS * 18;
        GuiCompat.blitTexture(graphics, TEXTURE, x, y, 0, 0, this.field_2792, topHeight, 256, 256);
        // The bottom 96 pixels of the texture, starting at row 126, hold the player inventory and
        // are drawn directly below the slot area.
        GuiCompat.blitTexture(graphics, TEXTURE, x, y + topHeight, 0, 126, this.field_2792, 96, 256, 256);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // An opaque dark fill over the whole screen comes first, so the world behind the screen is
        // covered.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0xFF0B0E13);
        super.method_25394(graphics, mouseX, mouseY, delta);

        int invX = (this.field_22789 - this.field_2792) / 2;
        int invY = (this.field_22790 - this.field_2779) / 2;

        if (JalraLinClient.hasMarketStats()) {
            class_2561 stats = JalraLinClient.getMarketStatsLine();
            int panelX = invX + 6;
            int panelY = invY + 4;
            // The bar is inset 6 pixels on each side, so it is 164 wide, and its text gets 156
            // pixels after 4 pixels of padding on each side.
            int panelW = this.field_2792 - 12;
            int panelH = 18;
            graphics.method_25294(panelX, panelY, panelX + panelW, panelY + panelH, 0xE6111720);
            AbstractConfirmScreen.drawBorder(graphics, panelX, panelY, panelW, panelH, 0xFF56627A);
            int maxWidth = panelW - 8;
            List<class_5481> lines = this.field_22793.method_1728(stats, maxWidth);
            // Only the first wrapped line is drawn because the bar is 18 pixels tall, so any
            // further text is dropped.
            if (!lines.isEmpty()) {
                graphics.method_51430(this.field_22793, lines.get(0), panelX + 4, panelY + 5, 0xFFFFFFFF, false);
            }
        }

        if (JalraLinClient.hasMarketRates()) {
            int panelWidth = 172;
            int panelPadding = 8;
            int x = invX + this.field_2792 + 8;
            int y = invY;
            // If the panel would end within 4 pixels of the right screen edge it is pulled left,
            // with 4 as the lowest x. On a 480-wide screen the container sits at 152 and the panel
            // at 336; 508 > 476, so x becomes 304 and the panel overlaps the container.
            if (x + panelWidth > this.field_22789 - 4) {
                x = Math.max(4, this.field_22789 - panelWidth - 4);
            }
            int maxTextWidth = panelWidth - panelPadding * 2;
            List<class_5481> lines = new ArrayList<>();
            lines.addAll(this.field_22793.method_1728(JalraLinClient.getMarketRatesTaxLine(), maxTextWidth));
            for (class_2561 line : JalraLinClient.getMarketRatesLines()) {
                lines.addAll(this.field_22793.method_1728(line, maxTextWidth));
            }
            int lineHeight = this.field_22793.field_2000 + 2;
            // The height fits every wrapped line plus 16 pixels of padding and 14 more for the
            // title bar, capped at the container's 222. With a 9-pixel font, 5 lines give
            // 5*11+16+14 = 85.
            int panelHeight = Math.min(this.field_2779, lines.size() * lineHeight + panelPadding * 2 + 14);
            graphics.method_25294(x, y, x + panelWidth, y + panelHeight, 0xF0141A24);
            AbstractConfirmScreen.drawBorder(graphics, x, y, panelWidth, panelHeight, 0xFF6F7C93);
            graphics.method_25294(x + 1, y + 1, x + panelWidth - 1, y + 21, 0xFF222A38);
            graphics.method_51439(this.field_22793, class_2561.method_43471("screen.jalralin.bank_rates.title"), x + panelPadding, y + 7, 0xFFFFFFFF, false);

            int lineY = y + 24;
            // Rows start below the 20-pixel title bar and stop once a full line no longer fits.
            // With a 9-pixel font the 222 cap shows at most 18 lines, and the rest are cut off.
            for (int i = 0; i < lines.size() && lineY <= y + panelHeight - lineHeight; i++, lineY += lineHeight) {
                graphics.method_51430(this.field_22793, lines.get(i), x + panelPadding, lineY, 0xFFE3E8F2, false);
            }
        }

        // This is drawn last so the tooltip stays on top of both panels.
        this.method_2380(graphics, mouseX, mouseY);
    }
}
