package api;

/** One in-house campaign as the engine serves it. */
public final class InhouseAd {
    public String campType;
    public String imageSrc;
    public String link;
    public String content;
}
