/*
 * Models a property that prefers its own values and falls back to a delegate Property: name, type
 * and type arguments come from its own fields when non-null, otherwise from the delegate. Writing
 * goes to the field if set, otherwise to the delegate, and otherwise it only logs a warning. The
 * field, delegate and typeArguments are not set by the constructor, so results depend on what they
 * hold at call time.
 */
package app.reflect;

import org.yaml.snakeyaml.internal.Logger;

import java.lang.reflect.Field;

final public class FallbackProperty extends Property {
  public static final Logger logger;
  public Class<?> type2;
  public Field field;
  public Class<?>[] typeArguments;
  public Property delegate;
  public boolean writable;

  static {
    String packageName = FallbackProperty.class.getPackage().getName();
    // The logger is named after this class's package.
    logger = Logger.getLogger(packageName);
  }

  @Override
  public final Class<?>[] getTypeArguments() {
    Class[] arguments = this.typeArguments;
    if (arguments == null) {
      Property delegate = this.delegate;
      if (delegate != null) {
        arguments = delegate.getTypeArguments();
      }
    }

    return arguments;
  }

  @Override
  public final String getName() {
    // The name is fixed in the constructor, so the delegate is consulted only when null was
    // passed.
    String result = this.name;
    if (result != null) {
      return result;
    }
    Property delegate = this.delegate;
    return delegate != null ? delegate.getName() : null;
  }

  @Override
  public final Class<?> getType() {
    Class<?> result = this.type;
    if (result != null) {
      return result;
    }
    Property delegate = this.delegate;
    return delegate != null ? delegate.getType() : null;
  }

  @Override
  public final boolean isWritable() {
    // Writable when a field is set, or when a delegate exists and is itself writable.
    if (this.field == null) {
      Property delegate = this.delegate;
      if (delegate == null || !delegate.isWritable()) {
        return false;
      }
    }

    return true;
  }

  @Override
  public final void set(Object target, Object value) {
    try {
      Field field = this.field;
      if (field != null) {
        // Field.set throws IllegalAccessException for an inaccessible field; like any failure
        // here, it is rethrown unchecked.
        field.set(target, value);
      } else {
        Property delegate = this.delegate;
        if (delegate != null) {
          delegate.set(target, value);
        } else {
          // With neither a field nor a delegate, the value is dropped and only a warning is
          // logged; nothing is thrown.
          StringBuilder message = new StringBuilder("No setter/delegate for '");
          message.append(this.getName());
          message.append("' on object ");
          message.append(target);
          String text = message.toString();
          Logger log = logger;
          log.warn(text);
        }
      }
    } catch (Throwable thrown) {
      throw sneakyThrow(thrown);
    }
  }

  public FallbackProperty(String name, Class type) {
    super(name, type);
  }

  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
