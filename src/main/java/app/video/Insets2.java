/*
 * Mutable holder of four integer edge values, each zero until assigned.
 */
package app.video;

public final class Insets2 {
    public int left;
    public int top;
    public int right;
    public int bottom;
}
