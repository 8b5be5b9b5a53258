/*
 * Abstract named, typed property; subclasses decide how values are set and how type arguments are
 * reported. Equality and hashing use getName() and getType(), so overrides such as
 * FallbackProperty's delegate lookups take part; ordering compares names only.
 */
package app.reflect;

abstract public class Property implements Comparable {
  public final String name;
  public final Class<?> type;

  public Property(String name, Class<?> type) {
    this.name = name;
    this.type = type;
  }

  public String getName() {
    return this.name;
  }

  public Class<?> getType() {
    return this.type;
  }

  @Override
  public final int compareTo(Object other) {
    Property property = (Property) other;
    // Two properties with the same name but different types compare as 0, yet they are not equal.
    return this.getName().compareTo(property.getName());
  }

  public boolean isWritable() {
    return true;
  }

  public abstract void set(Object target, Object value);

  public abstract Class<?>[] getTypeArguments();

  @Override
  public final boolean equals(Object other) {
    boolean isProperty = other instanceof Property;
    boolean result;
    if (isProperty) {
      Property property = (Property) other;
      if (this.getName().equals(property.getName())) {
        if (this.getType().equals(property.getType())) {
          result = true;
          return result;
        }
      }
    }

    result = false;
    return result;
  }

  @Override
  public final int hashCode() {
    // Throws if getName() or getType() returns null.
    int nameHash = this.getName().hashCode();
    int typeHash = this.getType().hashCode();
    return typeHash + nameHash;
  }

  @Override
  public final String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(this.getName());
    builder.append(" of ");
    builder.append(this.getType());
    return builder.toString();
  }
}
