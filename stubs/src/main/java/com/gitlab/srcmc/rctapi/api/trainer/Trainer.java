// Stand-in for the trainer API's Trainer (the real one comes from the RCT API mod): a battle participant with a name.
package com.gitlab.srcmc.rctapi.api.trainer;

import com.gitlab.srcmc.rctapi.api.util.Text;

public abstract class Trainer {
    private final Text name;

    protected Trainer(Text name) {
        this.name = name;
    }

    public Text getName() {
        return name;
    }
}
