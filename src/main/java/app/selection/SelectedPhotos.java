/*
 * Keeps the photos and videos picked so far in one static list shared across the app, and checks
 * each new pick before adding it. addPhoto returns 0 on success or a negative code for the first
 * check that fails. contains and remove find entries through Photo.equals.
 */
package app.selection;

import android.text.TextUtils;

import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.util.ArrayList;

import s3.a_2;

public class SelectedPhotos {

    public static ArrayList<Photo> selected = new ArrayList<>();

    /**
     * Returns -3 when there is no existing file. It returns -4 when a_2.e is set and the pick
     * differs from the first selected item in whether its type contains video. It returns -2 once
     * a_2.i videos are reached and -1 once a_2.h pictures are reached. Duplicates are not checked,
     * so the same Photo can be added twice.
     */
    public static int addPhoto(Photo photo) {
        String path = photo.getAvailablePath();
        if (TextUtils.isEmpty(path))
            return -3;
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            return -3;
        }
        if (a_2.e && selected.size() > 0) {
            if (photo.type.contains("video") != selected.get(0).type.contains("video")) {
                return -4;
            }
        }
        if (a_2.i != -1 || a_2.h != -1) {
            int videoSize = countVideos();
            if (photo.type.contains("video") && videoSize >= a_2.i) {
                return -2;
            }
            // Pictures are whatever is not a video; for example, 5 selected with 2 videos gives 3.
            int picSize = selected.size() - videoSize;
            if (!photo.type.contains("video") && picSize >= a_2.h) {
                return -1;
            }
        }
        selected.add(photo);
        return 0;
    }

    public static Photo getPhoto(int index) {
        return selected.get(index);
    }

    /**
     * A photo not in the list gives "0", since indexOf returns -1.
     */
    public static String getIndexText(final Photo photo) {
        return String.valueOf(selected.indexOf(photo) + 1);
    }

    private static int countVideos() {
        int count = 0;
        for (Photo photo : selected) {
            if (photo.type.contains("video")) {
                count++;
            }
        }
        return count;
    }

    public static boolean isEmpty() {
        return selected.isEmpty();
    }

    public static int count() {
        return selected.size();
    }

    public static void clear() {
        selected.clear();
    }

    public static boolean contains(final Photo p) {
        for (Photo photo : selected) {
            if (photo.equals(p))
                return true;
        }
        return false;
    }

    public static void applyOriginal() {
        if (a_2.o && a_2.p) {
            for (Photo photo : selected) {
                photo.selectedOriginal = a_2.r;
            }
        }
    }

    public static void removeAll() {
        // The size is read once and index 0 is removed that many times, so the list ends empty.
        for (int i = 0, size = selected.size(); i < size; i++) {
            removeAt(0);
        }
    }

    public static void removeAt(int index) {
        final Photo photo = selected.get(index);
        remove(photo);
    }

    public static void remove(final Photo photo) {
        selected.remove(photo);
    }

}
