// Stand-in for the trainer API's battle AI (the real one comes from the RCT API mod): the NPC's move chooser; the battle engine is not rebuilt, so it holds nothing.
package com.gitlab.srcmc.rctapi.api.ai;

public class RCTBattleAI {
    public RCTBattleAI() {}
}
