package app.base;

/**
 * Root of the app's components.
 */
public abstract class Element {
}
