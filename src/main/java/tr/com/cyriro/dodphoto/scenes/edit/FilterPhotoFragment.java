/*
 * Shows one photo of a FileNumber, lets the user adjust its brightness and contrast with two seek
 * bars, and saves a watermarked JPEG into that file number's photo directory. The image comes
 * either from the storage temp file or from the stored photo at position, depending on isTemp.
 * Pressing add renders the styled bitmap, stamps a watermark in the bottom-right corner and writes
 * it into the slot's file. For a position of -1 it also records a new photo in Realm, and on
 * success it announces the saved position and path with a local broadcast.
 */
package tr.com.cyriro.dodphoto.scenes.edit;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import it.chengdazhi.styleimageview.StyleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.parceler.Parcels;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.storage.StorageManager;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;
import tr.com.cyriro.lib.util.FileUtils;

import timber.log.Timber;

public class FilterPhotoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * True when the image to edit is the storage temp file rather than an already stored photo.
     */
    private boolean isTemp;
    /**
     * Index into fileNumber's photo list; -1 means a save appends a new photo, and a failed save
     * restores this value.
     */
    private int position;
    private FileNumber fileNumber;

    private View brightnessArrow;
    private View contrastArrow;
    private SeekBar brightnessSeekBar;
    private SeekBar contrastSeekBar;
    private StyleImageView filterImage;

    /**
     * Set from the activity in onAttach and cleared in onDetach.
     */
    private FragmentNavigator host;

    public static FilterPhotoFragment newInstance(FileNumber fileNumber, int position) {
        // Defaults isTemp to true, so the image is loaded from the temp file.
        return newInstance(fileNumber, position, true);
    }

    public static FilterPhotoFragment newInstance(FileNumber fileNumber, int position, boolean isTemp) {
        Bundle args = new Bundle();
        // FileNumber is wrapped with Parceler so it fits in the Bundle; onCreateView unwraps it.
        args.putParcelable("key_file_number", Parcels.wrap(fileNumber));
        args.putInt("key_position", position);
        args.putBoolean("key_is_temp", isTemp);

        FilterPhotoFragment fragment = new FilterPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.host = (FragmentNavigator) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        this.fileNumber = Parcels.unwrap(args.getParcelable("key_file_number"));
        this.position = args.getInt("key_position");
        this.isTemp = args.getBoolean("key_is_temp");

        return inflater.inflate(R.layout.fragment_filter_photo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Toolbar toolbar = view.findViewById(R.id.toolbar);
        setupToolbar(toolbar, Photo.getTitleByIndex(context, position));

        this.filterImage = view.findViewById(R.id.filterImage);
        this.brightnessArrow = view.findViewById(R.id.brightnessArrow);
        this.contrastArrow = view.findViewById(R.id.contrastArrow);
        this.brightnessSeekBar = view.findViewById(R.id.brightnessSeekbar);
        this.contrastSeekBar = view.findViewById(R.id.contrastSeekbar);

        // When isTemp is false, position must index an existing photo, because get is called on
        // the list here.
        final String path = this.isTemp ? StorageManager.getInstance(this.context).getTempFilePath() :
                this.fileNumber.getPhotos().get(this.position).getPath();

        // Both Glide caches are bypassed, so each load decodes the file at path as it is now, even
        // when the same temp path earlier held another image.
        Glide.with(this.context)
                .asBitmap()
                .apply(new RequestOptions()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder((Drawable) null)
                        .error((Drawable) null))
                .load(path)
                .into(this.filterImage);

        // Contrast progress runs from 0 to 200 and starts at 100, the point that maps to a
        // contrast of 1.0.
        this.contrastSeekBar.setMax(200);
        this.contrastSeekBar.setProgress(100);
        this.contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                float value = 1F;
                // Two linear pieces: 0..100 maps to 0.2..1.0 and 101..200 maps to about
                // 1.005..1.5. For example, progress 0 gives 1 + 4*(-100)/500 = 0.2, 100 gives 1.0,
                // 150 gives 1.5 + 0.5*(-50)/100 = 1.25, and 200 gives 1.5.
                if (progress <= 100) {
                    value += 4F * (progress - 100F) / 500F;
                } else {
                    value = 1.5F + .5F * (progress - 200F) / 100F;
                }

                filterImage.setContrast(value).updateStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Brightness progress runs from 0 to 400 and starts at 200, which the listener turns into
        // an offset of 0. The offset range is -200..200; for example, progress 250 gives +50.
        this.brightnessSeekBar.setMax(400);
        this.brightnessSeekBar.setProgress(200);
        this.brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                filterImage.setBrightness(progress - 200).updateStyle();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        view.findViewById(R.id.brightness).setOnClickListener(this);
        view.findViewById(R.id.contrast).setOnClickListener(this);
        view.findViewById(R.id.add).setOnClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    @Override
    public boolean canHandleBackPress() {
        return false;
    }

    @Override
    public void refreshContent() {
        // do nothing
    }

    @Override
    public void onHide() {
        //do nothing
    }

    private void setupToolbar(Toolbar toolbar, String title) {
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
        toolbarTitle.setText(title);

        ImageView toolbarMenu = toolbar.findViewById(R.id.toolbarMenu);
        toolbarMenu.setImageResource(R.drawable.ic_back);
        toolbarMenu.setVisibility(View.VISIBLE);

        View action = toolbar.findViewById(R.id.toolbarAction);
        action.setVisibility(View.GONE);

        toolbarMenu.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // temporary disable
        new TemporaryViewDisabler(view);

        switch (view.getId()) {
            case R.id.toolbarMenu:
                this.host.onBackPressed();
                break;
            // The brightness and contrast controls are exclusive: each button shows its own arrow
            // and seek bar and hides the other pair.
            case R.id.brightness:
                this.brightnessArrow.setVisibility(View.VISIBLE);
                this.contrastArrow.setVisibility(View.GONE);
                this.brightnessSeekBar.setVisibility(View.VISIBLE);
                this.contrastSeekBar.setVisibility(View.GONE);
                break;
            case R.id.contrast:
                this.brightnessArrow.setVisibility(View.GONE);
                this.contrastArrow.setVisibility(View.VISIBLE);
                this.brightnessSeekBar.setVisibility(View.GONE);
                this.contrastSeekBar.setVisibility(View.VISIBLE);
                break;
            case R.id.add:
                // Asks the styled view for an 800x600 bitmap, which saveFilteredBitmap then
                // watermarks and writes.
                saveFilteredBitmap(this.filterImage.getBitmap(800, 600));
                break;
        }
    }

    private void saveFilteredBitmap(Bitmap filteredBitmap) {
        StorageManager storageManager = StorageManager.getInstance(this.context);

        File photoDirectory = storageManager.getPhotoDirectory(this.fileNumber.getFileNo());
        // A null directory stops the save before position or any file is touched.
        if (photoDirectory == null) {
            showMessage(this.context.getString(R.string.error_unknown));
            return;
        }

        // Kept so a failed save can restore position, and so a successful one can tell whether a
        // Realm record is needed.
        int oldPos = this.position;
        if (this.position == -1) {
            // Appending uses the current list size as the new index; for example, a list of three
            // photos gives index 3.
            this.position = this.fileNumber.getPhotos().size();
        } else {
            String photoPath = this.fileNumber.getPhotos().get(this.position).getPath();
            // The slot's previous file is removed before the new one is created; an empty path
            // means there is nothing to delete.
            if (!TextUtils.isEmpty(photoPath)) {
                FileUtils.delete(new File(photoDirectory, photoPath));
            }
        }

        File imageFile = storageManager.createImageFile(photoDirectory, this.position);
        // FileOutputStream cannot open a directory, so a directory with the target name is deleted
        // first.
        if (imageFile.isDirectory()) {
            FileUtils.delete(imageFile);
        }

        FileOutputStream stream = null;
        boolean saved = false;

        try {
            stream = new FileOutputStream(imageFile);

            Bitmap watermarkedBitmap = addWatermark(filteredBitmap);
            saved = watermarkedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            // The watermarked bitmap also replaces the on-screen image, so the view shows what was
            // written.
            filterImage.setImageBitmap(watermarkedBitmap);
        } catch (FileNotFoundException | NullPointerException e) {
            // Failures are only reported here. Whether the save worked is decided below by whether
            // compress wrote the image.
            Timber.e(e);
        } finally {
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }

        // compress's result is the success test, because write errors do not propagate out of the
        // try block.
        if (saved) {
            // Only a new photo adds a Realm record; overwriting an existing slot leaves the
            // records as they are.
            if (oldPos == -1) {
                // new photo
                RealmManager.getInstance().addPhoto(this.fileNumber);
            }

            // Receivers get the slot index and the absolute path of the file just written; for a
            // new photo, position already holds the appended index.
            Intent intent = new Intent("tr.com.cyriro.dodfoto.ACTION_TAKEN_PHOTO");
            intent.putExtra("key_photo_position", this.position);
            intent.putExtra("key_photo_path", imageFile.getAbsolutePath());
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        } else {
            // A new photo gets the append index again on the next try.
            this.position = oldPos;
            // The output file is removed so that a partly written image does not stay in the slot.
            FileUtils.delete(imageFile);
            showMessage(this.context.getString(R.string.error_unknown));
        }
    }

    /**
     * Builds a new ARGB_8888 bitmap of the same size as source, draws source into it and then
     * draws the watermark in the bottom-right corner on top.
     */
    private Bitmap addWatermark(Bitmap source) {
        int w = source.getWidth();
        int h = source.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Resources res = getResources();
        Bitmap watermarkBmp = BitmapFactory.decodeResource(res, R.drawable.watermark);
        BitmapDrawable sourceImg = new BitmapDrawable(res, source);
        BitmapDrawable waterMark = new BitmapDrawable(res, watermarkBmp);

        int drawWatermarkWidth = w / 6;
        // The watermark is scaled to one sixth of the image width, and its height keeps the
        // watermark's aspect ratio; multiplying before dividing keeps integer precision. For an
        // 800x600 image and a 300x100 watermark, the width is 133 and the height is 100*133/300 =
        // 44.
        int drawWatermarkHeight = watermarkBmp.getHeight() * drawWatermarkWidth / watermarkBmp.getWidth();

        sourceImg.setBounds(0, 0, w, h);
        // Inset 10 px from the right edge and 5 px from the bottom edge; with the numbers above,
        // the bounds are 657, 551, 790 and 595.
        waterMark.setBounds(w - drawWatermarkWidth - 10, h - drawWatermarkHeight - 5, w - 10, h - 5);

        // The source is drawn first so the watermark ends up on top of it.
        sourceImg.draw(canvas);
        waterMark.draw(canvas);

        return result;
    }
}
