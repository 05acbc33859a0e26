package parsing;

/**
 * State passed along while decoding a message from bytes.
 */
public final class ParserOptions {
}
