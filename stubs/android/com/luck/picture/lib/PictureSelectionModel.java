// Stand-in for PictureSelector 2.x (not served): the option chain; crop and compression are not done, the pick goes to the system.
package com.luck.picture.lib;

import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;

public final class PictureSelectionModel {
    private final PictureSelector selector;
    private final boolean camera;
    private int selectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(PictureSelector selector, boolean camera) {
        this.selector = selector;
        this.camera = camera;
    }

    public PictureSelectionModel enableCrop(boolean enable) { return this; }

    public PictureSelectionModel showCropFrame(boolean show) { return this; }

    public PictureSelectionModel showCropGrid(boolean show) { return this; }

    public PictureSelectionModel circleDimmedLayer(boolean circle) { return this; }

    public PictureSelectionModel compress(boolean compress) { return this; }

    /**
     * Ignored: the gallery shows no camera tile.
     */
    public PictureSelectionModel isCamera(boolean isCamera) { return this; }

    public PictureSelectionModel previewImage(boolean preview) { return this; }

    public PictureSelectionModel withAspectRatio(int x, int y) { return this; }

    /**
     * Not enforced here; the library caps the pick at max.
     */
    public PictureSelectionModel maxSelectNum(int max) { return this; }

    public PictureSelectionModel selectionMode(int mode) {
        selectionMode = mode;
        return this;
    }

    /** Starts the system picker; the result comes back to the activity's onActivityResult(requestCode). */
    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            // No EXTRA_OUTPUT: the camera answers with its photo as the "data" bitmap extra.
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == PictureConfig.MULTIPLE);
        }
        selector.activity.startActivityForResult(intent, requestCode);
    }
}
