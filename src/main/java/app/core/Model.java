package app.core;

/**
 * Root of the app's model classes.
 */
public abstract class Model {
}
