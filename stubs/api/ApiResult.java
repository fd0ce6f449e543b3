/* Stand-in for the HOS SDK's ApiResult: the reporting service's answer code. */
package api;

public class ApiResult {
    public final int code;

    public ApiResult(int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "ApiResult{code=" + code + "}";
    }
}
