// Stand-in for RealmRecyclerViewAdapter from realm-android-adapters (the real Realm needs its native
// core): the base class of the app's two list adapters.
package io.realm;

import android.support.v7.widget.RecyclerView;

/**
 * The subclass counts, finds and binds its rows itself. With autoUpdate and a stored RealmList, every
 * commit that changes the list redraws all rows while the adapter is attached to a RecyclerView.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    /** The list to follow, or null when there is nothing to follow. */
    private final RealmList<T> followed;
    private final OrderedRealmCollectionChangeListener<RealmList<T>> redraw =
            new OrderedRealmCollectionChangeListener<RealmList<T>>() {
                @Override
                public void onChange(RealmList<T> list, OrderedCollectionChangeSet changeSet) {
                    notifyDataSetChanged();
                }
            };

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        followed = autoUpdate && data instanceof RealmList ? (RealmList<T>) data : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (followed != null && followed.isManaged() && followed.isValid()) {
            followed.addChangeListener(redraw);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (followed != null) {
            followed.removeChangeListener(redraw);
        }
    }
}
