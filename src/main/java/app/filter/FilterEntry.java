/*
 * Mutable record with public value, count, enabled and label fields, and no behavior.
 */
package app.filter;

public final class FilterEntry {
  public String value;
  public int count;
  public boolean enabled;
  public String label;
}
