/*
 * Single-int bean with a copy constructor and a factory for no feathering. isDefault is true
 * exactly when feather is 0, which is both the field default and what createNoneFeatherParams
 * gives.
 */
package prilaren.com.pack.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Edge feathering of a clip, as slider progress.
 */
public class FeatherParams {
    public int feather;

    public FeatherParams() {
    }

    public FeatherParams(int feather) {
        this.feather = feather;
    }

    public FeatherParams(FeatherParams src) {
        // src must not be null.
        this.feather = src.feather;
    }

    /**
     * Params that feather nothing, the state of a clip without feathering.
     */
    public static FeatherParams createNoneFeatherParams() {
        return new FeatherParams(0);
    }

    /**
     * True when the edges are not feathered.
     */
    @JsonIgnore
    public boolean isDefault() {
        return feather == 0;
    }
}
