package data;

/** A registration answer of the engine: status "0" when accepted. */
public final class ServerResponse {
    public String status;
    public OnboardData onboard;
}
