/*
 * Slider page that inflates the render_type_text layout, makes its description strip transparent,
 * and passes the view and its image target to the base class's bindEventAndShow to fill in.
 */
package com.brarolix.radiofoorti.slider;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.brarolix.radiofoorti.R;

public class CustomSliderView extends BaseSliderView {

    public CustomSliderView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_text,null);
        ImageView target = v.findViewById(R.id.daimajia_slider_image);
        LinearLayout description_layout = v.findViewById(R.id.description_layout);
        // The image shows through the description area.
        description_layout.setBackgroundColor(Color.TRANSPARENT);
        // Any exception from binding is logged and the inflated view is still returned, possibly
        // without its image.
        try {
            bindEventAndShow(v, target);
        } catch (Exception e) {
          Log.e("Custom SLider Exception"," "+e );
        }

        return v;
    }
}
