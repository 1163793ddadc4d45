// Stand-in for the trainer API's TrainerBag (the real one comes from the RCT API mod): an NPC trainer's items; nobody fills it here.
package com.gitlab.srcmc.rctapi.api.trainer;

public class TrainerBag {
    public TrainerBag() {}
}
