/*
 * Wires the client side of outline syncing: incoming outline payloads are applied to the shared
 * ClientOutlineStore, the store is emptied on login and logout so outlines from an earlier session
 * are dropped, and each client tick ends by calling OutlineGizmos.submit.
 */
package dev.renritra.villagedoctor.neoforge.client;

import dev.renritra.villagedoctor.client.OutlineGizmos;
import dev.renritra.villagedoctor.network.ClientHelloPayload;
import dev.renritra.villagedoctor.network.ClientOutlineStore;
import dev.renritra.villagedoctor.network.OutlineDataPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.network.protocol.common.ServerboundCustomPayloadPacket;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "villagedoctor", dist = Dist.CLIENT)
public final class VillageDoctorNeoForgeClient {

    public VillageDoctorNeoForgeClient(IEventBus modBus) {
        // Payload handlers may run off the main thread, so enqueueWork defers
        // ClientOutlineStore.apply to the client main thread.
        modBus.addListener(RegisterClientPayloadHandlersEvent.class, event -> event.register(OutlineDataPayload.TYPE,
                (payload, ctx) -> ctx.enqueueWork(() -> ClientOutlineStore.apply(payload))
        ));

        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingIn.class, event -> {
            // Clearing before the hello is sent means any data the server sends in reply lands in
            // an empty store.
            ClientOutlineStore.clear();

            // Announce this client to the server so it starts sending outline data
            ClientPacketListener connection = Minecraft.getInstance().getConnection();
            // With no open connection the hello is skipped, so the server is never asked for data.
            if (connection != null) {
                connection.send(new ServerboundCustomPayloadPacket(new ClientHelloPayload()));
            }
        });

        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> ClientOutlineStore.clear());
        // Post fires once per client tick after its update, so submit runs every tick even when no
        // outline data has arrived.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> OutlineGizmos.submit());
    }
}
