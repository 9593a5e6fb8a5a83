// Stand-in for Minecraft's draw context (intermediary class_332): instead of rendering, it prints each text it
// draws that lies wholly inside the clip box and is not blurred over; fills and textures draw nothing.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

public final class class_332 {
    private final Consumer<String> out;
    private final Deque<int[]> clips = new ArrayDeque<>();
    private final List<String> drawn = new ArrayList<>();

    /** A context that prints to out. */
    public class_332(Consumer<String> out) {
        this.out = out;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25290(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v,
            int width, int height, int textureWidth, int textureHeight) {
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        print(text.getString(), x, y, font.field_2000);
    }

    public void method_51430(class_327 font, class_5481 line, int x, int y, int color, boolean shadow) {
        print(line.text(), x, y, font.field_2000);
    }

    /** Clips what follows to the box (within the current one) until the matching pop. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        clips.push(new int[] {x1, y1, x2, y2});
    }

    public void method_44380() {
        clips.pop();
    }

    /** Blurs everything drawn so far, which can no longer be read. */
    public void blur() {
        drawn.clear();
    }

    /** Prints what was drawn and can still be read. */
    public void flush() {
        drawn.forEach(out);
        drawn.clear();
    }

    private void print(String text, int x, int y, int height) {
        for (int[] clip : clips) {
            if (x < clip[0] || x >= clip[2] || y < clip[1] || y + height > clip[3]) {
                return;
            }
        }
        drawn.add(text);
    }
}
