// Stand-in for Minecraft's font (intermediary class_327): every character 6 wide, lines 9 high, words wrapped.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_327 {
    public final int field_2000 = 9;

    public int method_27525(class_2561 text) {
        return text.getString().length() * 6;
    }

    /** The text's lines wrapped at width, breaking at spaces where a word fits and at each new line. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        int perLine = Math.max(1, width / 6);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (rest.length() > perLine) {
                int cut = rest.lastIndexOf(' ', perLine);
                cut = cut > 0 ? cut : perLine;
                lines.add(new class_5481(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(new class_5481(rest));
        }
        return lines;
    }
}
