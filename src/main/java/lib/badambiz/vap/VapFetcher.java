package lib.badambiz.vap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.mix.Resource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Supplies an animation's mixed resources from a JSON object keyed by resource tag. The values are
 * image file paths (fromPathMap) or Base64 image data (fromDataMap); a text is the value itself.
 * A null or bad map, an unknown tag or undecodable data gives null.
 */
public class VapFetcher implements IFetchResource {
    private final JSONObject map;
    private final boolean isPathMap;

    private VapFetcher(String map, boolean isPathMap) {
        JSONObject parsed = null;
        if (map != null) {
            try {
                parsed = new JSONObject(map);
            } catch (JSONException e) {
                // Bad JSON: supplies nothing.
            }
        }
        this.map = parsed;
        this.isPathMap = isPathMap;
    }

    public static VapFetcher fromPathMap(String map) {
        return new VapFetcher(map, true);
    }

    public static VapFetcher fromDataMap(String map) {
        return new VapFetcher(map, false);
    }

    private String valueOf(Resource resource) {
        return map == null ? null : map.optString(resource.getTag(), null);
    }

    @Override
    public void fetchImage(Resource resource, Callback<Bitmap> result) {
        String value = valueOf(resource);
        Bitmap bitmap = null;
        if (value != null) {
            if (isPathMap) {
                bitmap = BitmapFactory.decodeFile(value);
            } else {
                try {
                    byte[] data = Base64.decode(value, Base64.DEFAULT);
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (IllegalArgumentException e) {
                    // Not Base64: no image.
                }
            }
        }
        result.onResult(bitmap);
    }

    @Override
    public void fetchText(Resource resource, Callback<String> result) {
        result.onResult(valueOf(resource));
    }

    @Override
    public void releaseResource(List<Resource> resources) {
        // Nothing is kept: each fetch decodes afresh and the bitmaps belong to the player.
    }
}
