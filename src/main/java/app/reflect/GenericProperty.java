/*
 * Base class for properties built with a reflective generic type, whose type arguments
 * getTypeArguments reduces to raw classes on first request. Subclasses supply the generic type at
 * construction and must implement set.
 */
package app.reflect;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

abstract public class GenericProperty extends Property {
  public Class<?>[] resolvedTypeArguments;
  public final Type genericType;
  public boolean resolved;

  public GenericProperty(String name, Class<?> type, Type genericType) {
    super(name, type);
    this.genericType = genericType;
    // With no generic type there is nothing to resolve, so getTypeArguments returns null straight
    // away.
    this.resolved = genericType == null;
  }

  // Resolves the raw classes of the generic type arguments once and caches them.
  @Override
  public final Class<?>[] getTypeArguments() {
    if (!this.resolved) {
      Type generic = this.genericType;
      if (generic instanceof ParameterizedType) {
        Type[] actualTypes = ((ParameterizedType) generic).getActualTypeArguments();
        // For Map<String, List<Integer>> this yields String and List: classes are kept and
        // parameterized arguments are reduced to their raw type.
        if (actualTypes.length > 0) {
          this.resolvedTypeArguments = new Class[actualTypes.length];

          for (int i = 0; i < actualTypes.length; i++) {
            Type argument = actualTypes[i];
            if (argument instanceof Class) {
              this.resolvedTypeArguments[i] = (Class) argument;
            } else if (argument instanceof ParameterizedType) {
              this.resolvedTypeArguments[i] = (Class) ((ParameterizedType) argument).getRawType();
            } else {
              // Any other argument, such as a wildcard or type variable, makes the whole result
              // null rather than partial.
              if (!(argument instanceof GenericArrayType)) {
                this.resolvedTypeArguments = null;
                break;
              }
              Type componentType = ((GenericArrayType) argument).getGenericComponentType();
              if (!(componentType instanceof Class)) {
                this.resolvedTypeArguments = null;
                break;
              }
              // Turns the component class into its array class by creating a zero-length array of
              // it.
              this.resolvedTypeArguments[i] = Array.newInstance((Class) componentType, 0).getClass();
            }
          }
        }
      } else if (generic instanceof GenericArrayType) {
        // A top-level generic array yields its component class as the single argument.
        Type componentType = ((GenericArrayType) generic).getGenericComponentType();
        if (componentType instanceof Class) {
          this.resolvedTypeArguments = new Class[]{(Class) componentType};
        }
      } else if (generic instanceof Class && ((Class) generic).isArray()) {
        Class<?>[] arguments = new Class[1];
        arguments[0] = this.type.getComponentType();
        this.resolvedTypeArguments = arguments;
      }

      // Marked resolved even when nothing matched, so a failed resolution is never retried and
      // returns null from then on.
      this.resolved = true;
    }

    return this.resolvedTypeArguments;
  }
}
