// Stand-in for Minecraft's NBT element (intermediary class_2520): a typed value that writes itself to a stream.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

public interface class_2520 {
    /** The element's NBT type id (3 int, 4 long, 8 string, 9 list, 10 compound, 1 byte). */
    byte type();

    /** Writes the payload (without type and name) in NBT's binary form. */
    void write(DataOutput out) throws IOException;
}
