package util.text.builder;

public final class StringBuilderFactory {
    private StringBuilderFactory() {
    }

    /** A StringBuilder that starts with the given text. */
    public static StringBuilder create(String text) {
        return new StringBuilder(text);
    }
}
