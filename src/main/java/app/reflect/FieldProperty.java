/*
 * Models a property that takes its name and raw and generic types from a Field and writes values
 * straight into it, rethrowing any failure unchecked.
 */
package app.reflect;

import java.lang.reflect.Field;

final public class FieldProperty extends GenericProperty {
  public final Field field;

  public FieldProperty(Field field) {
    super(field.getName(), field.getType(), field.getGenericType());
    this.field = field;
    // Made accessible up front so that private fields can be set.
    field.setAccessible(true);
  }

  @Override
  public final void set(Object target, Object value) {
    try {
      this.field.set(target, value);
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
