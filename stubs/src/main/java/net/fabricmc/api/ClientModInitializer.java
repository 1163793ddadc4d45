// Stand-in for the Fabric loader's ClientModInitializer (the real one comes with the loader): the client entrypoint type.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
