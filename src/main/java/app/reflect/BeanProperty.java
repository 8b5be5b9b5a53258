/*
 * Models a property backed by a JavaBeans descriptor: its name and raw type come from the
 * descriptor, and its generic type from the getter's return type or, failing that, the setter's
 * first parameter. Writing calls the setter by reflection, and any failure is rethrown unchanged.
 */
package app.reflect;

import org.yaml.snakeyaml.error.YAMLException;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

final public class BeanProperty extends GenericProperty {
  public final PropertyDescriptor descriptor;

  public final boolean writable;

  public BeanProperty(PropertyDescriptor descriptor) {
    super(descriptor.getName(), descriptor.getPropertyType(), resolveGenericType(descriptor));
    this.descriptor = descriptor;
    descriptor.getReadMethod();
    this.writable = descriptor.getWriteMethod() != null;
  }

  /**
   * Prefers the getter; it returns null when neither accessor exists or the setter has no
   * parameters, and GenericProperty then treats the type as already resolved.
   */
  public static Type resolveGenericType(PropertyDescriptor descriptor) {
    Method readMethod = descriptor.getReadMethod();
    if (readMethod != null) {
      return readMethod.getGenericReturnType();
    }
    Method writeMethod = descriptor.getWriteMethod();
    if (writeMethod != null) {
      Type[] parameterTypes = writeMethod.getGenericParameterTypes();
      if (parameterTypes.length > 0) {
        return parameterTypes[0];
      }
    }
    return null;
  }

  @Override
  public final boolean isWritable() {
    return this.writable;
  }

  @Override
  public final void set(Object target, Object value) {
    try {
      // A read-only property fails with YAMLException instead of invoking a missing write
      // method.
      if (!this.writable) {
        StringBuilder message = new StringBuilder("No writable property '");
        message.append(this.getName());
        message.append("' on class: ");
        message.append(target.getClass().getName());
        throw new YAMLException(message.toString());
      }

      this.descriptor.getWriteMethod().invoke(target, value);
    } catch (Throwable thrown) {
      // Rethrows the original throwable without wrapping, whether it is the YAMLException above or
      // an InvocationTargetException from invoke.
      throw sneakyThrow(thrown);
    }
  }

  /**
   * An unchecked cast to a type parameter lets a checked throwable escape without being declared;
   * the return type lets callers write throw.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
