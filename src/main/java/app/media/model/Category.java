/*
 * Immutable pair built by ContentCategoriesFragment. The name is shown in the list, and the path
 * selects both the request and the screen that opens.
 */
package app.media.model;

import java.io.Serializable;

/**
 * A category: its shown name and the path segment of api/content/<path>.
 */
public class Category implements Serializable {
    private final String name;
    private final String path;

    public Category(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() { return name; }
    public String getPath() { return path; }
}
