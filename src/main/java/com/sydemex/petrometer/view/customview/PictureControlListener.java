package com.sydemex.petrometer.view.customview;

/**
 * Told by a {@link PictureControl} that the user wants to choose a picture for it or to see its picture.
 */
public interface PictureControlListener {
    /**
     * Called on a click of an empty slot and on any long click.
     */
    void openPictureSourceChooser(PictureControl source);

    void openPictureViewer(PictureControl source);
}
