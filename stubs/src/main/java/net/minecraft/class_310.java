// Stand-in for the Minecraft client (intermediary class_310): one client with its player, options, font, a
// 427x240 scaled window, the current screen and its connection to the server. Work runs at once.
package net.minecraft;

public final class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** The player this client plays, or null. */
    public class_746 field_1724;
    public final class_315 field_1690 = new class_315();
    public final class_327 field_1772 = new class_327();
    /** The screen shown, or null. */
    public class_437 field_1755;
    private final class_1041 window = new class_1041();
    private class_634 connection = new class_634();

    public static class_310 method_1551() {
        return INSTANCE;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_634 method_1562() {
        return connection;
    }

    /** Connects the client to the server; the host does this. */
    public void connect(class_634 connection) {
        this.connection = connection;
    }

    /** Shows the screen, sized to the window, or closes the current one for null. */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    public void execute(Runnable task) {
        task.run();
    }
}
