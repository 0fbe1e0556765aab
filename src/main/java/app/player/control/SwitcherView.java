/*
 * Implements a small drop-down chooser inside a LinearLayout. A label shows the selected item, and
 * tapping it toggles a list of rows built from items. Whether the list is open is judged only by
 * itemContainer having children, which closeList checks and clears. Tapping a row closes the list,
 * updates the label and selectedIndex, and reports the choice to listener. Opening the list first
 * calls listener.onClose so the owner can close other lists, and listener must be set before the
 * label is tapped.
 */
package app.player.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.AppUtils;
import pridelin.blink.R;

public class SwitcherView {
    public Context context;
    public LinearLayout root;
    public LinearLayout itemContainer;
    public TextView selectedText;
    public ArrayList<String> items;
    public SwitcherListener listener;
    public int selectedIndex;

    public interface SwitcherListener {
        void onItemSelected(int index, String itemName);

        void onClose();
    }

    public SwitcherView(Context context, LinearLayout root) {
        this.root = root;
        this.context = context;
        items = new ArrayList<String>();
        selectedIndex = 0;
        View.inflate(context, R.layout.quick_switcher_layout, root);
        itemContainer = (LinearLayout) root.findViewById(R.id.switcher_item_container);
        selectedText = (TextView) root.findViewById(R.id.switcher_select);
        root.setSelected(false);
        selectedText.setOnClickListener(toggleClickListener);
    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v != null && v instanceof TextView) {
                // The row's tag holds its index, set when the row was built, so the listener gets
                // the position in items.
                int tag = (Integer) v.getTag();
                String item = ((TextView) v).getText().toString();

                closeList();
                selectedText.setText(item);
                setExpanded(false);
                // selectedIndex is updated before the listener runs, so the listener and the next
                // opening see the new choice.
                selectedIndex = tag;

                listener.onItemSelected(tag, item);
            }
        }
    };

    public View.OnClickListener toggleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // A tap on an open list only closes it.
            if (closeList()) {
                return;
            }
            listener.onClose();
            setExpanded(true);
            itemContainer.removeAllViews();
            // Each item becomes a 35dp row, highlighted when it is the selected index and followed
            // by a 3-pixel divider.
            for (int i = 0; i < items.size(); i++) {
                TextView name = new TextView(context);
                name.setTextAppearance(context, R.style.switcher_item_text_style);
                name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(context, 35)));
                name.setSelected(i == selectedIndex);
                name.setGravity(Gravity.CENTER);
                name.setText(items.get(i));
                name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                name.setOnClickListener(itemClickListener);
                name.setTag(i);
                itemContainer.addView(name);

                View divider = new View(context);
                divider.setBackgroundColor(context.getResources().getColor(R.color.divider_color));
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 3));
                itemContainer.addView(divider);
            }

        }
    };

    /**
     * Returns true only when rows were showing, which lets the toggle tell an open list from a
     * closed one.
     */
    public boolean closeList() {
        if (itemContainer.getChildCount() > 0) {
            itemContainer.removeAllViews();
            setExpanded(false);
            return true;
        }
        return false;
    }

    public final void setExpanded(boolean expand) {
        selectedText.setSelected(expand);
        // Expanded shows video_down and collapsed shows video_up. Bounds are set because
        // setCompoundDrawables draws a drawable at its own bounds.
        Drawable icon = context.getResources().getDrawable(expand ? R.drawable.video_down : R.drawable.video_up);
        if (icon != null) {
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        }
        selectedText.setCompoundDrawables(null, null, icon, null);
    }
}
