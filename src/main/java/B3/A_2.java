package B3;

/**
 * Receiver type of a BoundBlockLambda block.
 */
public final class A_2 {
}
