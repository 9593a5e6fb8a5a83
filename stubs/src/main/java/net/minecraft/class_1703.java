// Stand-in for Minecraft's menu (intermediary class_1703): a list of slots that a player works with, whose
// contents are sent to that player's client when they change.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1703 {
    public final class_3917<?> type;
    public final int field_7763;
    public final List<class_1735> field_7761 = new ArrayList<>();
    /** The connection of the player this menu is open for, set when it opens; it receives the slot contents. */
    public class_3244 syncHandler;

    protected class_1703(class_3917<?> type, int syncId) {
        this.type = type;
        this.field_7763 = syncId;
    }

    public abstract boolean method_7597(class_1657 player);

    /** Shift-click: moves the slot's stack elsewhere and returns what moved, or the empty stack. */
    public abstract class_1799 method_7601(class_1657 player, int slot);

    protected class_1735 method_7621(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }

    public class_1735 method_7611(int index) {
        return field_7761.get(index);
    }

    public void method_7595(class_1657 player) {
    }

    /** A shift-click moves the slot's stack until nothing more moves; this stand-in has no cursor for plain clicks. */
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        if (actionType == class_1713.field_7794 && slotIndex >= 0 && slotIndex < field_7761.size()) {
            while (!method_7601(player, slotIndex).method_7960() && method_7611(slotIndex).method_7681()) {
            }
            method_7623();
        }
    }

    /**
     * Moves the stack into the slots from start to end (exclusive): first onto stacks of the same item, then into empty
     * slots that accept it, last to first when fromLast. Returns true when anything moved.
     */
    protected boolean method_7616(class_1799 stack, int start, int end, boolean fromLast) {
        int before = stack.method_7947();
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int n = 0; n < end - start && !stack.method_7960(); n++) {
                class_1735 slot = field_7761.get(fromLast ? end - 1 - n : start + n);
                class_1799 target = slot.method_7677();
                if (!slot.method_7680(stack)) {
                    continue;
                }
                int room = stack.method_7914() - target.method_7947();
                int moved = Math.min(room, stack.method_7947());
                if (pass == 0 && !target.method_7960() && class_1799.method_31577(target, stack) && moved > 0) {
                    target.method_7939(target.method_7947() + moved);
                    stack.method_7934(moved);
                } else if (pass == 1 && target.method_7960()) {
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(stack.method_7947());
                    slot.method_7673(placed);
                    stack.method_7934(placed.method_7947());
                }
            }
        }
        return stack.method_7947() < before;
    }

    /** Sends every slot's stack to the client of the player the menu is open for. */
    public void method_7623() {
        if (syncHandler != null) {
            syncHandler.syncMenu(this);
        }
    }
}
