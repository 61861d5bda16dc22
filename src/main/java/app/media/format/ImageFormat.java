/*
 * Enumerates four image file formats as constants.
 */
package app.media.format;

public enum ImageFormat {
    JPG,
    GIF,
    PNG,
    BMP;

    ImageFormat() {
    }
}
