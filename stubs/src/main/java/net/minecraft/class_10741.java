// Stand-in for Minecraft's saved-data type (intermediary class_10741): the file name, the codec and the
// constructor of one kind of saved data.
package net.minecraft;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

public record class_10741<T extends class_18>(String id, Codec<T> codec, Supplier<T> constructor) {
}
