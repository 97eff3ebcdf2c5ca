/*
 * A title-less dialog holding a new CircleDisplay. In onCreate it copies the source's max value,
 * value, unit and line once, so later changes to the source do not show. Clicking the circle
 * dismisses the dialog.
 */
package com.sydemex.petrometer.view.customview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a circle display's value large in a dialog; a tap closes it.
 */
public class CircleDisplayDialog extends Dialog {
    private final CircleDisplay source;

    public CircleDisplayDialog(Context context, CircleDisplay source) {
        super(context);
        this.source = source;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        CircleDisplay circle = new CircleDisplay(getContext());
        circle.setMaxValue(source.getMaxValue());
        circle.setValue(source.getValue());
        circle.setUnit(source.getUnit());
        circle.setLine1(source.getLine1());
        // 280 dp converted to pixels (e.g. 560 px at density 2) and used for both sides.
        int size = (int) (280 * getContext().getResources().getDisplayMetrics().density);
        setContentView(circle, new ViewGroup.LayoutParams(size, size));
        circle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
