// Stand-in for EasyPhotos (com.huantansheng.easyphotos): the kinds of media the album may show.
package com.huantansheng.easyphotos.constant;

public class Type {
    public static String[] image() {
        return new String[]{"image/*"};
    }

    public static String[] video() {
        return new String[]{"video/*"};
    }
}
