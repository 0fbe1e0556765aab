/*
 * View helpers that set a white 24dp start icon on a TextView or switch a view between VISIBLE and
 * GONE.
 */
package app.util.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import app.util.AppUtils;

public class ViewUtils {
    public static void setTextIcon(Context context, TextView textView, int drawableId){
        Drawable d = null;
        // A drawableId of 0 leaves d null, which removes any start icon; the view is made visible
        // in every case.
        if(drawableId!=0) {
            int x = AppUtils.dpToPx(context, 24.0F);
            d = ContextCompat.getDrawable(context, drawableId);
            if (d != null) {
                // setCompoundDrawablesRelative uses the drawable's own bounds, so without them the
                // icon would have no size.
                d.setBounds(0, 0, x, x);
                d.setTint(Color.WHITE);
            }
        }
        TextViewCompat.setCompoundDrawablesRelative(textView, d, null, null, null);
        textView.setVisibility(View.VISIBLE);
    }

    public static void setVisible(View view, boolean visible){
        view.setVisibility(visible?View.VISIBLE:View.GONE);
    }
}
