/*
 * Holds a fixed color pair: opaque black foreground, opaque white background.
 */
package app.graphics;

public class BitmapColors {
  public final int foregroundColor;
  public final int backgroundColor;

  public BitmapColors() {
    this.foregroundColor = 0xff000000;
    this.backgroundColor = 0xffffffff;
  }
}
