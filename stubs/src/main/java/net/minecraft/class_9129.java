// Stand-in for Minecraft's registry-aware byte buffer (intermediary class_9129): a netty ByteBuf. The mod's earlier
// payload records only name it as their codecs' buffer type.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public abstract class class_9129 extends ByteBuf {
}
