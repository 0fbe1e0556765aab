/*
 * Shows a list of labelled check boxes in single-choice or multi-choice mode. The selection lives
 * in the adapter, not in the views, and bindHolder paints each row from checkedPosition or
 * checkedSet. A list should use ItemClickWrapper as its item-click listener. Each tap then updates
 * the selection and rebinds only the affected visible rows through refreshRow. getCheckedPositions
 * reads the result back.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import pridelin.blink.R;

public class CheckListAdapter extends BaseAdapter {

    /**
     * Holds the row's check box. getView stores the holder as the row view's tag, and refreshRow
     * reads it back from there.
     */
    public static class CheckHolder {
        public CheckBox checkBox;

        public CheckHolder(View layout) {
            this.checkBox = layout.findViewById(R.id.am);
        }
    }

    public List<String> items;
    public boolean multiChoice;
    /**
     * Used only in single-choice mode; -1 means nothing is selected.
     */
    public int checkedPosition = -1;
    /**
     * Created only in multi-choice mode, so it stays null in single-choice mode.
     */
    public HashSet<Integer> checkedSet;

    /**
     * Updates the adapter's selection first and then forwards the tap to the wrapped listener, if
     * there is one, so that listener sees the new state.
     */
    public class ItemClickWrapper implements AdapterView.OnItemClickListener {
        public final AdapterView.OnItemClickListener wrapped;
        public final AbsListView listView;

        public ItemClickWrapper(AbsListView listView, AdapterView.OnItemClickListener wrapped) {
            this.listView = listView;
            this.wrapped = wrapped;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckListAdapter adapter = CheckListAdapter.this;
            AbsListView listView = this.listView;

            if(!adapter.multiChoice) {
                // Tapping the selected row again changes nothing, so a single choice can't be
                // cleared here. With row 2 selected, a tap on row 4 rebinds rows 2 and 4. With
                // nothing selected, the previous value -1 falls outside the visible range and
                // refreshRow skips it.
                if(position != adapter.checkedPosition) {
                    int prevPosition = adapter.checkedPosition;
                    adapter.checkedPosition = position;

                    adapter.refreshRow(listView,prevPosition);
                    adapter.refreshRow(listView,position);
                }
            } else {
                if(adapter.checkedSet.contains(position)) {
                    // Set only has remove(Object), so the int is boxed and the value is removed,
                    // not an index.
                    adapter.checkedSet.remove(position);
                } else {
                    adapter.checkedSet.add(position);
                }
                adapter.refreshRow(listView,position);
            }

            if(wrapped != null) {
                wrapped.onItemClick(parent,view,position,id);
            }
        }
    }

    public CheckListAdapter(List<String> items, int[] checkedPositions, boolean multiChoice) {
        this.items = items;
        this.multiChoice = multiChoice;
        if(!multiChoice) {
            // Only the first entry counts; null or empty input leaves the selection at -1.
            if(checkedPositions != null && checkedPositions.length > 0) {
                this.checkedPosition = checkedPositions[0];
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
        CheckHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.a1, parent, false);
            holder = new CheckHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CheckHolder) convertView.getTag();
        }

        bindHolder(holder,position);
        return convertView;
    }

    public final void bindHolder(CheckHolder holder,int position) {
        if (holder == null) return;
        // The box can't take focus or clicks, so every tap reaches the list's item click and every
        // change goes through the adapter.
        holder.checkBox.setEnabled(false);
        holder.checkBox.setText(items.get(position));
        boolean checked;
        if(multiChoice) {
            checked = checkedSet.contains(position);
        } else {
            checked = position == checkedPosition;
        }
        holder.checkBox.setChecked(checked);
        holder.checkBox.setFocusable(false);
        holder.checkBox.setClickable(false);
    }

    // Rebinds the row only if it is currently visible.
    public void refreshRow(AbsListView listView,int position) {
        CheckHolder holder = null;
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        // Child views are indexed from the first visible row, so position 7 with first visible 5
        // is child 2. Off-screen rows get their new state from getView later.
        if(position >= first && position <= last ) {
            View view = listView.getChildAt(position - first);
            holder = (CheckHolder)view.getTag();
        }
        if(holder != null) {
            bindHolder(holder,position);
        }
    }

    /**
     * Multi-choice returns the set sorted, so {5, 2} gives [2, 5]. Single choice returns one
     * element, which is -1 when nothing is selected.
     */
    public int [] getCheckedPositions() {
        if(multiChoice) {
            int [] positions = new int[checkedSet.size()];
            int index = 0;
            for (Integer i : checkedSet) {
                positions[index++] = i;
            }
            Arrays.sort(positions);
            return positions;
        }
        return new int [] { checkedPosition };
    }
}
