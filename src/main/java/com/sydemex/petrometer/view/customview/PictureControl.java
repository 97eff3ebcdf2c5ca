package com.sydemex.petrometer.view.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sydemex.petrometer.model.PicAttachment;

/**
 * One picture slot of an editor: shows its attached picture (or a camera sign when empty). A click on an empty slot
 * asks the listener to choose a picture, a click on a filled one to view it; a long click chooses a new one.
 */
public class PictureControl extends ImageView {
    private PicAttachment pictureAttachment;
    private PictureControlListener listener;

    public PictureControl(Context context) {
        this(context, null);
    }

    public PictureControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(android.R.drawable.ic_menu_camera);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                // The choice depends on the attachment, not on its bitmap. An attachment whose
                // bitmap is null shows the camera sign yet opens the viewer.
                if (pictureAttachment == null)
                    listener.openPictureSourceChooser(PictureControl.this);
                else
                    listener.openPictureViewer(PictureControl.this);
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.openPictureSourceChooser(PictureControl.this);
                // Reports the long click as handled only when a listener exists; otherwise the
                // event is left to other handlers.
                return listener != null;
            }
        });
    }

    public void setListener(PictureControlListener listener) {
        this.listener = listener;
    }

    public PicAttachment getPictureAttachment() {
        return pictureAttachment;
    }

    /**
     * Null empties the slot and shows the camera sign again.
     */
    public void setPictureAttachment(PicAttachment attachment) {
        pictureAttachment = attachment;
        Bitmap bitmap = attachment == null ? null : attachment.getBitmap();
        if (bitmap != null)
            setImageBitmap(bitmap);
        else
            setImageResource(android.R.drawable.ic_menu_camera);
    }
}
