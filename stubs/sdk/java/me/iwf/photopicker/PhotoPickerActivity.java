// Stand-in for PhotoPicker: its picker screen; the EasyPhotos stand-in's grid, returning paths.
package me.iwf.photopicker;

import android.content.Intent;

import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.huantansheng.easyphotos.ui.EasyPhotosActivity;

import java.util.ArrayList;

public class PhotoPickerActivity extends EasyPhotosActivity {

    @Override
    protected Intent resultIntent(boolean original) {
        ArrayList<String> paths = new ArrayList<>();
        for (Photo photo : selected) {
            paths.add(photo.path);
        }
        return new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, paths);
    }
}
