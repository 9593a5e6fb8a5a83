/*
 * Scrollable text dialog. method_25426 wraps the translated help text into lines, works out
 * maxScroll from the content and view heights, and adds a close button. Wheel input moves scroll
 * within 0..maxScroll. The render draws only the lines that fall inside a clipped view and draws a
 * scrollbar beside it. The fields lines, scroll and maxScroll are shared by these methods, and
 * they get their values only when method_25426 runs.
 */
package com.jalralin.modid.client.screen;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_5481;

public class HelpScreen extends AbstractConfirmScreen {
    private final String helpText;
    /**
     * Empty until method_25426 wraps the text, so a render before that draws no lines.
     */
    private List<class_5481> lines = List.of();
    /**
     * The pixel offset of the text. It survives repeated method_25426 calls and is re-bounded
     * there against the new maxScroll.
     */
    private int scroll;
    private int maxScroll;

    public HelpScreen(String helpText) {
        super(class_2561.method_43471("screen.jalralin.help.title"), 420, 260);
        this.helpText = helpText;
    }

    @Override
    protected void method_25426() {
        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int x = getPanelX();
        int y = getPanelY();

        // helpText is used as a translation key, not as literal text. Lines wrap at panelWidth -
        // 34, which is 6 px narrower than the view.
        lines = this.field_22793.method_1728(class_2561.method_43471(helpText), panelWidth - 34);
        int lineHeight = this.field_22793.field_2000 + 2;
        int viewHeight = panelHeight - 48;
        int contentHeight = lines.size() * lineHeight;
        // Example: field_2000 = 9 gives lineHeight 11. 30 lines make 330 px; panelHeight 260
        // leaves 212, so maxScroll is 118.
        maxScroll = Math.max(0, contentHeight - viewHeight);
        // After a resize the old scroll is kept but brought back into the new 0..maxScroll range.
        scroll = class_3532.method_15340(scroll, 0, maxScroll);

        // The 76 by 18 close button sits in the bottom-right corner of the panel and only calls
        // method_25419.
        class_4185 closeBtn = class_4185.method_46430(class_2561.method_43471("screen.jalralin.button.close"), button -> this.method_25419())
                .method_46434(x + panelWidth - 88, y + panelHeight - 24, 76, 18).method_46431();
        this.method_37063(closeBtn);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // With nothing to scroll, the wheel event goes to the base class instead of being consumed
        // here.
        if (maxScroll <= 0) {
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
        }
        // Example: one wheel notch up (verticalAmount 1.0) lowers scroll by 12 px. The int cast
        // truncates, so 0.5 moves 6 px and 0.05 moves nothing.
        scroll = class_3532.method_15340(scroll - (int) (verticalAmount * 12.0), 0, maxScroll);
        return true;
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float delta) {
        // The header comes from field_22785 instead of a freshly built key.
        renderPanelBackground(graphics, this.field_22785);

        int panelWidth = getPanelWidth();
        int panelHeight = getPanelHeight();
        int x = getPanelX();
        int y = getPanelY();

        int viewX = x + 12;
        int viewY = y + 20;
        int viewWidth = panelWidth - 28;
        // This height matches viewHeight in method_25426, so at full scroll the last line ends at
        // the bottom of the view.
        int viewHeight = panelHeight - 48;

        // method_44379 and method_44380 bracket the line drawing; the check below also skips lines
        // that lie wholly outside the view.
        graphics.method_44379(viewX, viewY, viewX + viewWidth, viewY + viewHeight);
        int lineHeight = this.field_22793.field_2000 + 2;
        int startY = viewY - scroll;
        for (int i = 0; i < lines.size(); i++) {
            int ly = startY + i * lineHeight;
            // A line is drawn if any part of it can reach the view. Example: with viewY 20 and
            // lineHeight 11, a line at 10 is drawn and a line at 9 is not.
            if (ly > viewY - lineHeight && ly < viewY + viewHeight) {
                graphics.method_51430(this.field_22793, lines.get(i), viewX, ly, 0xFFE3E8F2, false);
            }
        }
        graphics.method_44380();

        drawScrollbar(graphics, x + panelWidth - 10, viewY, viewHeight);
        // super's render runs last so the close button is drawn over the text area.
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    private void drawScrollbar(class_332 graphics, int x, int y, int viewHeight) {
        graphics.method_25294(x, y, x + 4, y + viewHeight, 0x66384A66);
        if (maxScroll <= 0) {
            // With nothing to scroll, the bar fills the whole track.
            graphics.method_25294(x, y, x + 4, y + viewHeight, 0xCC6F7C93);
            return;
        }

        int barHeight = getScrollbarHeight(viewHeight);
        // Example: scroll 59 of 118, viewHeight 212 and bar 40 give an offset of round(0.5 * 172)
        // = 86.
        int barY = y + (int) Math.round((scroll / (double) maxScroll) * (viewHeight - barHeight));
        graphics.method_25294(x, barY, x + 4, barY + barHeight, 0xCCBFD0EB);
    }

    private int getScrollbarHeight(int viewHeight) {
        if (lines.isEmpty()) {
            return viewHeight;
        }
        int lineHeight = this.field_22793.field_2000 + 2;
        int contentHeight = lines.size() * lineHeight;
        // Once lines is non-empty this only guards the division below against a zero or negative
        // height.
        if (contentHeight <= 0) {
            return viewHeight;
        }
        // The thumb height is viewHeight squared divided by the content height, bounded by 20 and
        // viewHeight. Example: 212 * 212 / 330 = 136 with integer division.
        return class_3532.method_15340(viewHeight * viewHeight / contentHeight, 20, viewHeight);
    }
}
