package model;

import java.io.Serializable;

/**
 * Written for the app's missing reading-course data: the node reading/<code> (name, location of
 * its files in Storage, note shown as a tip). Serializable for the fragment arguments.
 */
public class CourseData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name, location, note;

    public CourseData() {
    }

    public String getLocation() {
        return location;
    }
}
