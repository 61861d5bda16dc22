package com.esafirm.imagepicker.model;

/**
 * Stand-in for esafirm Image Picker's Image (android-image-picker 2.x, not served): a picked
 * file's name and local path.
 */
public class Image {

    private final String name;
    private final String path;

    /**
     * Unlike the library's Image, this one takes no id.
     */
    public Image(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
