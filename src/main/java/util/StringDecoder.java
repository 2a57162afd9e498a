package util;

public final class StringDecoder {

    public static StringBuilder builder(String s) {
        return new StringBuilder(s);
    }
}
