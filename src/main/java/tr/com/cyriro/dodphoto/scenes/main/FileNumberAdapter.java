/*
 * Feeds a grid of stored file numbers to a RecyclerView, with two fixed rows ahead of the Realm
 * results: position 0 is a header and position 1 an add tile, so result index i sits at adapter
 * position i + 2. getItemViewType picks the row kind from the position, and onCreateViewHolder
 * attaches click handlers for that kind. Those handlers convert positions back to result indexes
 * before calling FileNumberListener. Each file number tile shows its number, a delete button while
 * edit mode is on, and a thumbnail from its photos loaded with Glide. Automatic updates are off in
 * the superclass, so the owner must forward Realm changes itself.
 */
package tr.com.cyriro.dodphoto.scenes.main;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import io.realm.RealmList;
import io.realm.RealmRecyclerViewAdapter;
import io.realm.RealmResults;

import java.io.File;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.scenes.base.IndexListener;
import tr.com.cyriro.lib.util.CollectionUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

class FileNumberAdapter extends RealmRecyclerViewAdapter<FileNumber, RecyclerView.ViewHolder> {

    /**
     * Callbacks receive indexes into the results, not adapter positions; onIndexSelected comes
     * from IndexListener and fires on a tap on a file number tile.
     */
    interface FileNumberListener extends IndexListener {
        void onAddClick();
        void onDeleteClick(int index);
    }

    private final LayoutInflater inflater;
    private final RealmResults<FileNumber> items;
    private final FileNumberListener listener;

    /**
     * When true, file number tiles show their delete button; changing it redraws every row.
     */
    private boolean editMode;

    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class FileNumberViewHolder extends RecyclerView.ViewHolder {

        private final TextView numberView;
        private final ImageView imageView;
        /**
         * Placeholder shown on the add tile and hidden whenever a real file number is bound.
         */
        private final View tempImageView;
        private final View deleteButton;

        FileNumberViewHolder(View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.fileNumber);
            tempImageView = itemView.findViewById(R.id.imageTemp);
            imageView = itemView.findViewById(R.id.image);
            deleteButton = itemView.findViewById(R.id.delete);
        }

        /**
         * Sets every view state explicitly, so a recycled tile carries nothing over from its
         * previous item.
         */
        void bind(FileNumber item, boolean editMode) {
            tempImageView.setVisibility(View.GONE);
            numberView.setVisibility(View.VISIBLE);
            numberView.setText(item.getFileNo());
            deleteButton.setVisibility(editMode ? View.VISIBLE : View.GONE);

            // Picks the first photo whose file exists; if none exists, the last non-empty path is
            // kept anyway, and if no photo has a path it stays null. For example, paths ["",
            // "/a.jpg" missing, "/b.jpg" present] give /b.jpg.
            File lastImage = null;
            final RealmList<Photo> photos = item.getPhotos();
            if (CollectionUtils.isNotEmpty(photos)) {
                for (Photo p : photos) {
                    final String path = p.getPath();
                    if (!TextUtils.isEmpty(path)) {
                        lastImage = new File(path);
                        if (lastImage.exists()) {
                            break;
                        }
                    }
                }
            }

            // Disk caching is off, so each bind decodes the file again instead of reading a cached
            // copy.
            RequestOptions options = new RequestOptions().centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(imageView.getContext()).asBitmap().apply(options).load(lastImage).into(imageView);
        }
    }

    FileNumberAdapter(Context context, RealmResults<FileNumber> items, FileNumberListener listener) {
        // false turns off the superclass's automatic Realm change handling; FileNumbersFragment
        // sends the notify calls itself, shifted past the two fixed rows.
        super(items, false);
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;

        if (viewType == 0) {
            View view = inflater.inflate(R.layout.row_file_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.row_file_number, parent, false);
            final FileNumberViewHolder fileNumberHolder = new FileNumberViewHolder(view);
            holder = fileNumberHolder;

            if (viewType == 1) {
                fileNumberHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // Taps are ignored while the holder has no adapter position, for example
                        // while its row is being removed.
                        if (fileNumberHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                            new TemporaryViewDisabler(v);
                            if (listener != null) listener.onAddClick();
                        }
                    }
                });
            } else {
                fileNumberHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TemporaryViewDisabler(v);

                        // The position is read at click time rather than at bind time, so inserts
                        // or deletions above the tile do not make it report an old index.
                        final int position = fileNumberHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            final int indexInList = toListIndex(position);
                            if (listener != null) listener.onIndexSelected(indexInList);
                        }
                    }
                });

                fileNumberHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new TemporaryViewDisabler(v);

                        final int position = fileNumberHolder.getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            if (listener != null) {
                                final int indexInList = toListIndex(position);
                                listener.onDeleteClick(indexInList);
                            }
                        }
                    }
                });
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header holder needs no binding; the add tile reuses the file number layout with its
        // placeholder shown and the number, image and delete button hidden.
        if (holder instanceof FileNumberViewHolder) {
            FileNumberViewHolder itemHolder = (FileNumberViewHolder) holder;
            int viewType = getItemViewType(position);

            if (viewType == 1) {
                itemHolder.tempImageView.setVisibility(View.VISIBLE);
                itemHolder.imageView.setImageBitmap(null);
                itemHolder.numberView.setVisibility(View.GONE);
                itemHolder.deleteButton.setVisibility(View.GONE);
            } else {
                itemHolder.bind(getItem(position), isEditMode());
            }
        }
    }

    @Override public int getItemCount() {
        int count = headerCount();
        // An invalid results object, for example after its Realm is closed, adds nothing, so only
        // the two fixed rows remain.
        if (items.isValid()) count += CollectionUtils.size(items);
        return count;
    }

    private int toListIndex(int adapterPosition) {
        return adapterPosition - headerCount();
    }

    // 0: header, 1: add row, 2: file number
    @Override
    public int getItemViewType(int position) {
        // Position 0 gives 0, position 1 keeps the default 1, and positions from 2 up give 2; for
        // example, position 5 is a file number at result index 3.
        int viewType = 1;
        if (position < 1)
            viewType = 0;
        else if (position >= headerCount()) {
            viewType = 2;
        }

        return viewType;
    }

    public FileNumber getItem(int position) {
        // Returns null for the header and add rows, so only positions from 2 up yield a record.
        return getItemViewType(position) == 2 ? items.get(toListIndex(position)) : null;
    }

    boolean isEditMode() {
        return editMode;
    }

    void setEditMode(boolean editMode) {
        boolean previousEditMode = this.editMode;
        this.editMode = editMode;

        // Skips the full redraw when the value does not change.
        if (previousEditMode != editMode) notifyDataSetChanged();
    }

    /**
     * Inverse of toListIndex: result index 0 maps to adapter position 2.
     */
    int toAdapterPosition(int indexInList) {
        return headerCount() + indexInList;
    }

    private int headerCount() {
        return 2;
    }
}
