/*
 * Lists strings as centred text rows and marks chosen rows with a background colour, in
 * single-choice or multi-choice mode. The selection is set in the constructor from
 * checkedPositions and read again on every getView call. The adapter has no click handling of its
 * own.
 */
package app.dialog;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

import pridelin.blink.R;

public class TextChoiceAdapter extends BaseAdapter {

    public static class TextHolder {
        public TextView text;

        public TextHolder(View layout) {
            this.text = layout.findViewById(R.id.es);
            this.text.setGravity(Gravity.CENTER);
        }
    }

    public List<String> items;
    public boolean multiChoice;
    /**
     * Single-choice selection; stays -1 when checkedPositions is empty.
     */
    public int selectedPosition = -1;
    /**
     * Created only in multi-choice mode.
     */
    public HashSet<Integer> checkedSet;

    public TextChoiceAdapter(List<String> items, int[] checkedPositions, boolean multiChoice) {
        this.items = items;
        this.multiChoice = multiChoice;
        if(!multiChoice) {
            // Only the first entry is used, so {3, 5} selects row 3.
            if(checkedPositions.length > 0) {
                this.selectedPosition = checkedPositions[0];
            }
        } else {
            checkedSet = new HashSet<>();
            for (int checkedPosition : checkedPositions) {
                checkedSet.add(checkedPosition);
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a2, parent, false);
            holder = new TextHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }

        if (holder != null) {
            // The text can't take focus or clicks, so taps go to the list's item click.
            holder.text.setEnabled(false);
            holder.text.setText(items.get(position));

            boolean checked;
            if(multiChoice) {
                checked = checkedSet.contains(position);
            } else {
                checked = position == selectedPosition;
            }
            // Colour 0 is fully transparent, so unchosen rows have no background. Because each
            // bind sets the colour, a recycled row that was highlighted is cleared.
            holder.text.setBackgroundColor(checked ? holder.text.getResources().getColor(R.color.q) : 0);

            holder.text.setFocusable(false);
            holder.text.setClickable(false);
        }

        return convertView;
    }
}
