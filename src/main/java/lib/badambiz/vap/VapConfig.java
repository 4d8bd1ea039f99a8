package lib.badambiz.vap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Lua callback ids in a play call's config JSON: finishCallbackId and clickCallbackId. Each is
 * -1 when absent, not a number, or when the config is null or not a JSON object.
 */
public class VapConfig {
    private int finishCallbackId = -1;
    private int clickCallbackId = -1;

    public VapConfig(String config) {
        if (config == null) return;
        try {
            JSONObject configObject = new JSONObject(config);
            finishCallbackId = configObject.optInt("finishCallbackId", -1);
            clickCallbackId = configObject.optInt("clickCallbackId", -1);
        } catch (JSONException e) {
            // Bad JSON: no callbacks.
        }
    }

    public int getFinishCallbackId() {
        return finishCallbackId;
    }

    public int getClickCallbackId() {
        return clickCallbackId;
    }
}
