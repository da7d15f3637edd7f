// Stand-in for EasyPhotos (com.huantansheng.easyphotos): lets the user pick one picture or video
// through the system picker (a window-less fragment waits for the answer), copies it into the app's
// cache and hands it to the callback as a Photo with a file path. The puzzle, clean and crop options
// of the real album have no effect here.
package com.huantansheng.easyphotos.Builder;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.engine.ImageEngine;
import com.huantansheng.easyphotos.models.album.entity.Photo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("deprecation")
public class AlbumBuilder {
    private final Activity activity;
    /**
     * In this stub the image engine is kept but never used, because the system picker draws its
     * own previews; the EasyPhotos album loads its thumbnails through this engine.
     */
    private final ImageEngine imageEngine;
    private final List<String> types = new ArrayList<>();
    private boolean crop;
    private boolean cleanMenu;
    private boolean puzzleMenu;
    private int count = 1;

    public AlbumBuilder(Activity activity, ImageEngine imageEngine) {
        this.activity = activity;
        this.imageEngine = imageEngine;
    }

    public AlbumBuilder filter(String... types) {
        this.types.addAll(Arrays.asList(types));
        return this;
    }

    public AlbumBuilder isCrop(boolean crop) {
        this.crop = crop;
        return this;
    }

    public AlbumBuilder setCleanMenu(boolean cleanMenu) {
        this.cleanMenu = cleanMenu;
        return this;
    }

    /** The system picker returns one item, whatever the count. */
    public AlbumBuilder setCount(int selectorMaxCount) {
        this.count = selectorMaxCount;
        return this;
    }

    public AlbumBuilder setPuzzleMenu(boolean puzzleMenu) {
        this.puzzleMenu = puzzleMenu;
        return this;
    }

    public void start(SelectCallback callback) {
        PickFragment fragment = new PickFragment();
        fragment.types = types.isEmpty() ? new String[]{"image/*"} : types.toArray(new String[0]);
        fragment.callback = callback;
        activity.getFragmentManager().beginTransaction().add(fragment, fragment.toString()).commitAllowingStateLoss();
    }

    public static final class PickFragment extends Fragment {
        private static final int REQUEST_PICK = 2021;
        String[] types;
        SelectCallback callback;
        private boolean asked;

        @Override
        public void onResume() {
            super.onResume();
            if (asked || types == null) return;
            asked = true;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(types.length == 1 ? types[0] : "*/*");
            if (types.length > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
            startActivityForResult(intent, REQUEST_PICK);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode != REQUEST_PICK) return;
            Activity activity = getActivity();
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // In this stub a cancelled pick, or a result with no item, gives the callback no call
            // at all, and so does a copy that fails below; EasyPhotos tells its callback of a
            // cancel through onCancel.
            if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || callback == null) return;
            Uri uri = data.getData();
            ContentResolver resolver = activity.getContentResolver();
            String name = "picked_" + System.currentTimeMillis();
            long size = 0;
            try (Cursor c = resolver.query(uri, null, null, null, null)) {
                if (c != null && c.moveToFirst()) {
                    int n = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int s = c.getColumnIndex(OpenableColumns.SIZE);
                    if (n >= 0 && c.getString(n) != null) name = c.getString(n);
                    if (s >= 0) size = c.getLong(s);
                }
            }
            String type = resolver.getType(uri);
            File out = new File(activity.getCacheDir(), name);
            try (InputStream in = resolver.openInputStream(uri); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                int r;
                while ((r = in.read(buf)) > 0) os.write(buf, 0, r);
            } catch (IOException | NullPointerException e) {
                return;
            }
            ArrayList<Photo> photos = new ArrayList<>();
            photos.add(new Photo(name, uri, out.getAbsolutePath(), size, type == null ? "" : type));
            ArrayList<String> paths = new ArrayList<>();
            paths.add(out.getAbsolutePath());
            callback.onResult(photos, paths, false);
        }
    }
}
