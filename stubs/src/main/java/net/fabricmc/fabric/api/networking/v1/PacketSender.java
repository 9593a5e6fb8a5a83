// Stand-in for Fabric API's packet sender, handed to join listeners; the mod sends through ServerPlayNetworking.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
