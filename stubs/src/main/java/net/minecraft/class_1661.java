// Stand-in for Minecraft's player inventory (intermediary class_1661): 36 main slots, 0-8 the hotbar, with the
// selected slot 0 as the main hand.
package net.minecraft;

public class class_1661 extends class_1277 {
    public final class_1657 field_7546;

    public class_1661(class_1657 owner) {
        super(36);
        this.field_7546 = owner;
    }

    /**
     * Inserts the stack, first onto stacks of the same item with room, then into empty slots, and shrinks it by what
     * was taken. Returns true when anything was taken.
     */
    public boolean method_7394(class_1799 stack) {
        int before = stack.method_7947();
        for (int pass = 0; pass < 2 && !stack.method_7960(); pass++) {
            for (int i = 0; i < method_5439() && !stack.method_7960(); i++) {
                class_1799 slot = method_5438(i);
                int room = Math.min(stack.method_7914(), method_5444()) - slot.method_7947();
                if (pass == 0 && !slot.method_7960() && class_1799.method_31577(slot, stack) && room > 0) {
                    int moved = Math.min(room, stack.method_7947());
                    slot.method_7939(slot.method_7947() + moved);
                    stack.method_7934(moved);
                } else if (pass == 1 && slot.method_7960()) {
                    int moved = Math.min(room, stack.method_7947());
                    class_1799 placed = stack.method_7972();
                    placed.method_7939(moved);
                    method_5447(i, placed);
                    stack.method_7934(moved);
                }
            }
        }
        return stack.method_7947() < before;
    }
}
