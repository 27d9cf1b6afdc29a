// Stand-in for PhotoPicker: builder().setPhotoCount(n).start(activity) opens the picker for a
// result (request code 233) whose extra "SELECTED_PHOTOS" lists the chosen file paths.
package me.iwf.photopicker;

import android.app.Activity;
import android.content.Intent;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

public class PhotoPicker {
    public static final int REQUEST_CODE = 233;
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public static PhotoPickerBuilder builder() {
        return new PhotoPickerBuilder();
    }

    public static class PhotoPickerBuilder {
        private int photoCount = 9;

        public PhotoPickerBuilder setPhotoCount(int photoCount) {
            this.photoCount = photoCount;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, PhotoPickerActivity.class)
                    .putExtra(EasyPhotosActivity.EXTRA_COUNT, photoCount);
            EasyPhotosActivity.start(activity, intent, REQUEST_CODE, null, null);
        }
    }
}
