/*
 * Binds a Realm list of photos to a RecyclerView and adds one extra cell after the last photo for
 * adding a new one. getItemCount and getItemViewType together set the layout: rows below the list
 * size are photo rows (type 0), and the single row after them is the add cell (type 1). A click on
 * a photo row sends its current position to onIndexSelected, and a click on any other row calls
 * onAddClicked. Photo rows load their image with Glide, with both caches turned off.
 */
package tr.com.cyriro.dodphoto.scenes.filenumber;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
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

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.constants.Constants;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.scenes.base.IndexListener;
import tr.com.cyriro.lib.util.CollectionUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

import timber.log.Timber;

/**
 * File image attaching adapter
 */
class PhotoAdapter extends RealmRecyclerViewAdapter<Photo, RecyclerView.ViewHolder> {
    /**
     * Kept next to the base class data so size and items can be read directly; isValid is checked
     * before the size is read.
     */
    private final RealmList<Photo> photos;
    private final LayoutInflater inflater;
    private final PhotoClickListener listener;

    PhotoAdapter(Context context, RealmList<Photo> photos, PhotoClickListener listener) {
        // true asks the Realm adapter base to update automatically when the list changes.
        super(photos, true);
        this.inflater = LayoutInflater.from(context);
        this.photos = photos;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PhotoViewHolder holder;
        // View type 0 builds a photo row. Any other type builds the same layout, but it is wired
        // to the add callback.
        if (viewType == 0) {
            View itemView = this.inflater.inflate(R.layout.row_edit_file_number, parent, false);
            holder = new PhotoViewHolder(itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time rather than bind time, so it follows rows that moved.
                    // NO_POSITION occurs while a layout change is pending.
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return; //clicks on invalid position
                    }
                    new TemporaryViewDisabler(v);
                    if (PhotoAdapter.this.listener != null) {
                        PhotoAdapter.this.listener.onIndexSelected(position);
                    }
                }
            });

        } else {
            View itemView = this.inflater.inflate(R.layout.row_edit_file_number, parent, false);
            holder = new PhotoViewHolder(itemView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return; //clicks on invalid position
                    }
                    new TemporaryViewDisabler(v);
                    if (PhotoAdapter.this.listener != null) {
                        PhotoAdapter.this.listener.onAddClicked();
                    }
                }
            });
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Type 2 is never bound, since getItemCount stops at the list size plus one.
        if (getItemViewType(position) == 0) {
            ((PhotoViewHolder) holder).bind(photos.get(position));
        } else if (getItemViewType(position) == 1) {
            ((PhotoViewHolder) holder).title.setText(Photo.getTitle(((PhotoViewHolder) holder).title.getContext(), 12));
            ((PhotoViewHolder) holder).image.setImageBitmap(null);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 photos, positions 0 to 2 give type 0, position 3 gives type 1, and 2 is only
        // returned past the item count.
        int count = photos.isValid() ? CollectionUtils.size(photos) : 0;
        if (position < count) {
            return 0;
        } else if (position < count + 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {
        // An invalid list, for example a deleted record, leaves only the add cell.
        return photos.isValid() ? CollectionUtils.size(photos) + 1 : 1;
    }

    private static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final ImageView image;

        PhotoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            image = itemView.findViewById(R.id.image);
        }

        void bind(Photo photo) {
            Context context = image.getContext();
            // Numbers rows from 1 using the adapter position and formats with
            // Constants.TURKISH_LOCALE; the third row reads "3. " followed by its title.
            title.setText(String.format(Constants.TURKISH_LOCALE, "%d. %s", getAdapterPosition() + 1, photo.getTitle(context)));
            Timber.tag("adapter").d("adapter:%s", photo.getPath());
            // Skipping the disk and memory caches makes a photo replaced at the same path show its
            // new file. The null placeholder and error drawables leave the image empty while it
            // loads or if it fails.
            Glide.with(context)
                    .asBitmap()
                    .apply(new RequestOptions()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .placeholder((Drawable) null)
                            .error((Drawable) null))
                    .load(photo.getPath())
                    .into(image);
        }


    }

    /**
     * Adds the add-cell callback to IndexListener, whose onIndexSelected receives the positions of
     * photo rows.
     */
    interface PhotoClickListener extends IndexListener {
        void onAddClicked();
    }
}
