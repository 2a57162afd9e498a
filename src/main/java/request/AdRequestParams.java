package request;

import java.util.List;

/** Body of the engine requests (JSON); unset fields are left out. */
public final class AdRequestParams {
    public String referrer;
    public List<String> topics;
}
