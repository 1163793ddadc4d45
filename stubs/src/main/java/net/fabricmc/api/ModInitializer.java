// Stand-in for the Fabric loader's ModInitializer (the real one comes with the loader): the main entrypoint type.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
