// Stand-in for Cobblemon's Priority (the real one comes from the Cobblemon mod): order of event subscribers.
package com.cobblemon.mod.common.api;

public enum Priority {
    NORMAL
}
