/*
 * Abstract subclass of Element, which resolves from app.base without import.
 */
package app.base;

public abstract class Component extends Element {
}
