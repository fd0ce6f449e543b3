/* Stand-in for the HOS SDK's ApiRequest: the parameters of one call to the remote reporting service. */
package api;

public class ApiRequest {
    public final String params;

    public ApiRequest(String params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "ApiRequest{params=" + params + "}";
    }
}
