/*
 * Stand-in for the HOS SDK's ZalreDorManager, the client of the system's remote event reporting service: it takes
 * the request and answers 200 when its parameters are a JSON array of events, 400 otherwise.
 */
package zalredor;

import api.ApiRequest;
import api.ApiResult;

import org.json.JSONArray;
import org.json.JSONException;

public final class ZalreDorManager {
    public static final ZalreDorManager INSTANCE = new ZalreDorManager();

    private ZalreDorManager() {
    }

    public ApiResult call(ApiRequest request) {
        try {
            new JSONArray(request.params);
            return new ApiResult(200);
        } catch (JSONException | NullPointerException e) {
            return new ApiResult(400);
        }
    }
}
