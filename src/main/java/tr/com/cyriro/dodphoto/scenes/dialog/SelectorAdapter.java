/*
 * Binds a list of arbitrary objects to single-text rows inflated from row_alert_item and reports
 * taps by adapter position. Each holder's click listener is created once in onCreateViewHolder. It
 * reads the holder's current adapter position at click time, so the reported index follows the
 * row's present place in the list. Gravity is applied only when a holder is constructed, so
 * setGravity has to be called before the RecyclerView creates its rows.
 */
package tr.com.cyriro.dodphoto.scenes.dialog;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.scenes.base.IndexListener;
import tr.com.cyriro.lib.util.CollectionUtils;

public class SelectorAdapter extends RecyclerView.Adapter<SelectorAdapter.SelectorViewHolder> {

    private final IndexListener clickListener;
    private final LayoutInflater inflater;

    private ArrayList<?> items;
    /**
     * A gravity of 0 means the TextView keeps the gravity from the layout.
     */
    private int gravity;

    public SelectorAdapter(Context context, ArrayList<?> items, IndexListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public SelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.row_alert_item, parent, false);

        final SelectorViewHolder holder = new SelectorViewHolder(view, gravity);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // NO_POSITION is returned when the holder has no current adapter position; such
                // taps are ignored, as are taps made while no listener is set.
                if (position != RecyclerView.NO_POSITION && clickListener != null) {
                    clickListener.onIndexSelected(position);
                }
            }
        });

        return holder;
    }

    @Override
    public void onBindViewHolder(SelectorViewHolder holder, int position) {
        holder.bindText(items.get(position));
    }

    @Override
    public int getItemCount() {
        // The row count comes from CollectionUtils.size rather than from items.size().
        return CollectionUtils.size(items);
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    static class SelectorViewHolder extends RecyclerView.ViewHolder {

        final TextView textView;

        SelectorViewHolder(View itemView, int gravity) {
            super(itemView);
            textView = itemView.findViewById(R.id.textView);
            if (gravity != 0) {
                textView.setGravity(gravity);
            }
        }

        public void bindText(Object object) {
            // CharSequence items are set as they are, so any styling spans survive; other objects
            // show their toString(), so a null item would throw here.
            if (object instanceof CharSequence) {
                textView.setText((CharSequence) object);
            } else {
                textView.setText(object.toString());
            }
        }
    }
}
