package model;

/** The provider an ad result comes from: the in-house one, or a network this build has no SDK for. */
public enum AdType {
    ADS_INHOUSE,
    ADS_OTHER
}
