/*
 * Abstract subclass of Model adding no members; cannot be instantiated directly.
 */
package app.base;

import app.core.Model;

public abstract class BaseModel extends Model {
}
