// Stand-in for Minecraft's NBT list (intermediary class_2499).
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class class_2499 implements class_2520 {
    private final List<class_2520> elements = new ArrayList<>();

    public int size() {
        return elements.size();
    }

    public boolean add(class_2520 element) {
        return elements.add(element);
    }

    /** The compound at index, or empty. */
    public Optional<class_2487> method_10602(int index) {
        // A negative index throws in this stub, unlike Minecraft, which returns empty.
        return index < elements.size() && elements.get(index) instanceof class_2487 c ? Optional.of(c) : Optional.empty();
    }

    @Override
    public byte type() {
        return 9;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(elements.isEmpty() ? 0 : elements.get(0).type());
        out.writeInt(elements.size());
        for (class_2520 e : elements) {
            e.write(out);
        }
    }
}
