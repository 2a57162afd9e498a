package model;

/** The engine's wrapped answer: data is Base64 of the UTF-8 JSON. */
public final class EncryptedPayload {
    public String data;
}
