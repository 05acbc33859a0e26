package coroutine;

/**
 * Receiver type of a BoundBlockLambda block.
 */
public final class LambdaScope {
}
