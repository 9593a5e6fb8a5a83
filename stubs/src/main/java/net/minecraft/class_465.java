// Stand-in for Minecraft's menu screen (intermediary class_465): draws its background, the title, and each slot
// of the menu that holds a stack, with the stack's name, count and lore (what the game shows in the slot and its
// tooltip). Closing it closes the menu on the server.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    protected final T handler;
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    protected int field_25268;
    protected int field_25270;

    protected class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    public T method_17577() {
        return handler;
    }

    protected abstract void method_2389(class_332 context, float delta, int mouseX, int mouseY);

    protected void method_2380(class_332 context, int mouseX, int mouseY) {
    }

    /** The screen's background, then the menu's own. */
    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25420(context, mouseX, mouseY, delta);
        method_2389(context, delta, mouseX, mouseY);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51439(field_22793, field_22785, 0, 0, -1, false);
        for (int i = 0; i < handler.field_7761.size(); i++) {
            class_1799 stack = handler.method_7611(i).method_7677();
            if (stack.method_7960()) {
                continue;
            }
            StringBuilder line = new StringBuilder("slot " + i + ": " + stack.method_7964().getString() + " x" + stack.method_7947());
            class_9290 lore = stack.method_58694(class_9334.field_49632);
            if (lore != null) {
                lore.lines().forEach(l -> line.append(" | ").append(l.getString()));
            }
            context.method_51439(field_22793, class_2561.method_43470(line.toString()), 0, 0, -1, false);
        }
    }

    @Override
    public void method_25419() {
        field_22787.method_1562().closeMenu(handler.field_7763);
        super.method_25419();
    }
}
