/*
 * Presents a titled list of SelectorItem entries and reports the chosen index. newInstance wraps
 * the list with Parceler into the arguments. onViewCreated unwraps it, sets up the shared toolbar
 * with the menu hidden and the action shown as cancel, and passes the list to a SelectorAdapter
 * with centered rows. A row tap calls the listener with its position and then dismisses. The
 * cancel action dismisses without calling the listener, which is cleared on detach.
 */
package tr.com.cyriro.dodphoto.scenes.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.parceler.Parcels;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.scenes.base.BaseDialogFragment;
import tr.com.cyriro.dodphoto.scenes.base.IndexListener;

public class SelectorDialog extends BaseDialogFragment {

    public static final String TAG = SelectorDialog.class.getSimpleName();

    public static SelectorDialog newInstance(String title, ArrayList<? extends SelectorItem> items, SelectorListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("key_title", title);
        // Parcels.wrap turns the list into a Parcelable so it fits in the Bundle; onViewCreated
        // unwraps it as ArrayList<?>.
        bundle.putParcelable("key_items", Parcels.wrap(items));

        SelectorDialog dialog = new SelectorDialog();
        dialog.setArguments(bundle);
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Rows display toString(), which every subclass must supply, because SelectorAdapter falls
     * back to toString() for items that are not CharSequence.
     */
    public static abstract class SelectorItem {

        @Override
        public abstract String toString();
    }

    public interface SelectorListener {

        void onItemSelected(int index);
    }

    private SelectorListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.dialog_selector, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bundle = getArguments();
        String title = bundle.getString("key_title");
        ArrayList<?> items = Parcels.unwrap(bundle.getParcelable("key_items"));

        final View menu = view.findViewById(R.id.toolbarMenu);
        final TextView actionView = view.findViewById(R.id.toolbarAction);
        final RecyclerView recyclerView = view.findViewById(R.id.recyclerView);

        // INVISIBLE rather than GONE, so the menu still occupies its space in the toolbar layout.
        menu.setVisibility(View.INVISIBLE);

        TextView titleView = view.findViewById(R.id.toolbarTitle);
        titleView.setText(title);

        actionView.setVisibility(View.VISIBLE);
        actionView.setText(R.string.cancel_u);

        final Context context = getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        final SelectorAdapter adapter = new SelectorAdapter(context, items, new IndexListener() {

            @Override
            public void onIndexSelected(int position) {
                // The listener is notified before dismiss, so it receives the index while the
                // dialog is still attached.
                if (listener != null) {
                    listener.onItemSelected(position);
                }
                dismiss();
            }
        });
        // This is set before setAdapter so that the centered gravity is already stored when the
        // first holders are created.
        adapter.setGravity(Gravity.CENTER);
        recyclerView.setAdapter(adapter);

        actionView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog; the listener receives no callback for it.
                dismiss();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
