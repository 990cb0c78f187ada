// Stand-in for Realm's RealmRecyclerViewAdapter (realm-android-adapters; the real Realm needs its
// native core): a RecyclerView adapter over a RealmList or RealmResults.
package io.realm;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * With autoUpdate, the adapter listens to its managed collection while attached to a RecyclerView
 * and calls notifyDataSetChanged after each commit that changed it.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {

    private final boolean autoUpdate;
    @Nullable
    private final OrderedRealmCollection<T> adapterData;
    @SuppressWarnings("rawtypes")
    private final OrderedRealmCollectionChangeListener listener;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.autoUpdate = autoUpdate;
        this.listener = new OrderedRealmCollectionChangeListener<Object>() {
            @Override
            public void onChange(Object collection, OrderedCollectionChangeSet changeSet) {
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && isDataValid()) {
            listen(true);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (autoUpdate && isDataValid()) {
            listen(false);
        }
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    /**
     * @return the item at that index, or null when the collection is missing or no longer valid
     */
    @Nullable
    public T getItem(int index) {
        return isDataValid() ? adapterData.get(index) : null;
    }

    @Nullable
    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }

    @SuppressWarnings("unchecked")
    private void listen(boolean add) {
        if (adapterData instanceof RealmResults) {
            RealmResults<T> results = (RealmResults<T>) adapterData;
            if (add) {
                results.addChangeListener(listener);
            } else {
                results.removeChangeListener(listener);
            }
        } else if (adapterData instanceof RealmList && ((RealmList<T>) adapterData).isManaged()) {
            RealmList<T> list = (RealmList<T>) adapterData;
            if (add) {
                list.addChangeListener(listener);
            } else {
                list.removeChangeListener(listener);
            }
        }
    }
}
