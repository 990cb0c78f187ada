/*
 * Final step for one FileNumber passed in through the arguments, offering several ways to finish
 * with its photos. The status check sends the file number to the network client and, on success,
 * opens UploadFragment. The other actions mark the file number active in Realm, copy the photos
 * into the public photo directory, or copy them into the external cache and share them through a
 * chooser. The gallery path runs through StoragePermissionHelper, which calls saveToGallery or
 * showPermissionDeniedDialog. Navigation goes through the host activity as a FragmentNavigator.
 * Pending tasks, the pending call and the cache copies are discarded in onDestroyView.
 */
package tr.com.cyriro.dodphoto.scenes.save;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;

import org.parceler.Parcels;

import retrofit2.Call;

import tr.com.cyriro.dodfoto.R;
import tr.com.cyriro.dodphoto.components.ProgressLayout;
import tr.com.cyriro.dodphoto.constants.Constants;
import tr.com.cyriro.dodphoto.network.ApiException;
import tr.com.cyriro.dodphoto.network.NetworkClient;
import tr.com.cyriro.dodphoto.network.ResponseCallback;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseEnvelope;
import tr.com.cyriro.dodphoto.network.domain.api.response.image.ResponseHeader;
import tr.com.cyriro.dodphoto.network.domain.model.Firm;
import tr.com.cyriro.dodphoto.realm.model.FileNumber;
import tr.com.cyriro.dodphoto.realm.model.Photo;
import tr.com.cyriro.dodphoto.realm.repository.RealmManager;
import tr.com.cyriro.dodphoto.scenes.base.BaseFragment;
import tr.com.cyriro.dodphoto.scenes.base.FragmentNavigator;
import tr.com.cyriro.dodphoto.scenes.dialog.ResultDialog;
import tr.com.cyriro.dodphoto.scenes.filenumber.EditFileNumberFragment;
import tr.com.cyriro.dodphoto.storage.StorageManager;
import tr.com.cyriro.lib.util.AppSettings;
import tr.com.cyriro.lib.util.CollectionUtils;
import tr.com.cyriro.lib.util.FileUtils;
import tr.com.cyriro.lib.util.TemporaryViewDisabler;

public class CompleteProcessFragment extends BaseFragment implements View.OnClickListener
{
	private FileNumber fileNumber;

	private FragmentNavigator navigator;
	/**
	 * Kept so onDestroyView can cancel a request still in flight; cleared when its callback runs.
	 */
	private Call<ResponseEnvelope> turkuazCall;

	/**
	 * Background tasks are held so they can be cancelled when the view is destroyed.
	 */
	private AsyncTask<Void, Void, Boolean> galleryTask;
	private AsyncTask<Void, Void, ArrayList<Uri>> emailTask;

	private ProgressLayout progressLayout;

	/**
	 * The file number is wrapped with Parceler under key_file_number and unwrapped in
	 * onCreateView.
	 */
	public static CompleteProcessFragment newInstance(FileNumber fileNumber)
	{
		Bundle bundle = new Bundle();
		bundle.putParcelable("key_file_number", Parcels.wrap(fileNumber));

		CompleteProcessFragment fragment = new CompleteProcessFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// The host activity must implement FragmentNavigator, otherwise this cast throws
		// ClassCastException on attach.
		navigator = (FragmentNavigator) context;
	}

	@Override
	public boolean canHandleBackPress()
	{
		// Always false, so each back press is handled by the activity's back stack logic.
		return false;
	}

	@Override
	public void onHide()
	{

	}

	@Override
	public void refreshContent()
	{

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// fileNumber is set only here, so onViewCreated, setupToolbar and every click handler rely
		// on the view having been created.
		fileNumber = Parcels.unwrap(getArguments().getParcelable("key_file_number"));
		return inflater.inflate(R.layout.fragment_complete_process, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		setupToolbar((Toolbar) view.findViewById(R.id.toolbar));

		progressLayout = view.findViewById(R.id.progressLayout);

		((TextView) view.findViewById(R.id.message)).setText(context.getString(R.string.complete_process_message, CollectionUtils.size(fileNumber.getPhotos())));

		view.findViewById(R.id.saveToTurkuaz).setOnClickListener(this);
		view.findViewById(R.id.saveToDodAlbum).setOnClickListener(this);
		view.findViewById(R.id.saveToAlbum).setOnClickListener(this);
		view.findViewById(R.id.sendEmail).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Removes the copies that shareAsEmail placed in the external cache directory.
		FileUtils.deleteQuietly(context.getExternalCacheDir());

		cancelTask(emailTask);
		cancelTask(galleryTask);

		emailTask = null;
		galleryTask = null;

		// Cancels the pending image status request.
		if (turkuazCall != null)
		{
			turkuazCall.cancel();
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		navigator = null;
	}

	private void setupToolbar(Toolbar toolbar)
	{
		((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(fileNumber.getFileNo());

		ImageView menuView = toolbar.findViewById(R.id.toolbarMenu);
		menuView.setImageResource(R.drawable.ic_back);
		menuView.setVisibility(View.VISIBLE);

		toolbar.findViewById(R.id.toolbarAction).setVisibility(View.GONE);

		menuView.setOnClickListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// 101 is the request code shareAsEmail passes with the chooser. resultCode is not checked,
		// so any return from the chooser marks the file number active and shows the success
		// dialog.
		if (requestCode == 101)
		{
			// The active flag is changed inside a Realm write transaction.
			RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction()
			{
				@Override
				public void execute(Realm realm)
				{
					fileNumber.setActive(true);
				}
			});

			showDialogFragment(ResultDialog.newInstance(R.drawable.ic_success, context.getString(R.string.success_photos_shared), new ResultDialog.ResultListener()
			{
				@Override
				public void onOk(ResultDialog dialog)
				{
					dialog.dismiss();
				}

				@Override
				public void onCancel(ResultDialog dialog)
				{
					dialog.dismiss();
				}
			}), ResultDialog.TAG);
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The helper reacts only to its own request code, saving on grant or showing the denied
		// dialog after a permanent denial.
		StoragePermissionHelper.onPermissionResult(this, requestCode, grantResults);
	}

	@Override
	public void onClick(View view)
	{
		new TemporaryViewDisabler(view);

		switch (view.getId())
		{
			case R.id.cancel:
			{
				// Returns to EditFileNumberFragment, keeping that entry (popInclusive false).
				navigator.popBackStack(EditFileNumberFragment.TAG, false);
				break;
			}
			case R.id.saveToTurkuaz:
			{
				progressLayout.setVisibility(View.VISIBLE);

				// Progress stays visible until the callback runs, which hides it in every branch.
				turkuazCall = NetworkClient.getInstance(context).checkImageStatus(fileNumber.getFileNo(), new ResponseCallback<ResponseEnvelope>()
				{
					@Override
					public void onResponse(ResponseEnvelope response, ApiException apiException)
					{
						if (response != null)
						{
							ResponseHeader header = response.getHeader();

							// A missing header counts as code 0, so only a header with retCode 1
							// opens the upload screen; any other code shows the warning dialog.
							if ((header == null ? 0 : header.getRetCode()) == 1)
							{
								navigator.addFragment(UploadFragment.newInstance(fileNumber), null);
							}
							else
							{
								showDialogFragment(ResultDialog.newInstance(R.drawable.ic_warning, context.getString(R.string.warning_check_image_status), new ResultDialog.ResultListener()
								{
									@Override
									public void onOk(ResultDialog dialog)
									{
										dialog.dismiss();
									}

									@Override
									public void onCancel(ResultDialog dialog)
									{
										dialog.dismiss();
									}
								}), ResultDialog.TAG);
							}
						}
						else
						{
							// A null response is shown as the generic error.
							showMessage(getString(R.string.error_unknown));
						}

						progressLayout.setVisibility(View.GONE);
						// Clearing the call means onDestroyView has nothing left to cancel.
						turkuazCall = null;
					}
				});
				break;
			}
			case R.id.saveToAlbum:
			{
				// If permission is already held, saveToGallery runs at once; otherwise it runs
				// after the grant arrives in onRequestPermissionsResult.
				StoragePermissionHelper.requestStoragePermission(this);
				break;
			}
			case R.id.saveToDodAlbum:
			{
				// The DOD album option copies no files; it only marks the file number active and
				// confirms.
				RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction()
				{
					@Override
					public void execute(Realm realm)
					{
						fileNumber.setActive(true);
					}
				});

				showDialogFragment(ResultDialog.newInstance(R.drawable.ic_success, context.getString(R.string.success_photos_saved_to_dod_album), new ResultDialog.ResultListener()
				{
					@Override
					public void onOk(ResultDialog dialog)
					{
						dialog.dismiss();
					}

					@Override
					public void onCancel(ResultDialog dialog)
					{
						dialog.dismiss();
					}
				}), ResultDialog.TAG);
				break;
			}
			case R.id.sendEmail:
			{
				shareAsEmail();
				break;
			}
			case R.id.toolbarMenu:
			{
				// Routed through the activity so the toolbar back icon behaves like the system
				// back button.
				navigator.onBackPressed();
				break;
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private void shareAsEmail()
	{
		// The list is built on the main thread from the Realm photos, files are copied in the
		// background, and the share intent is launched on the main thread again.
		emailTask = new AsyncTask<Void, Void, ArrayList<Uri>>()
		{
			final ArrayList<File> sourceFiles = new ArrayList<>();
			final ArrayList<File> targetFiles = new ArrayList<>();

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressLayout.setVisibility(View.VISIBLE);

				File cacheDir = context.getExternalCacheDir();
				sourceFiles.clear();
				targetFiles.clear();

				// Photos whose files are missing are skipped for both lists, which keeps
				// sourceFiles and targetFiles matched index by index.
				for (Photo photo : fileNumber.getPhotos())
				{
					File sourceFile = new File(photo.getPath());
					if (sourceFile.exists())
					{
						sourceFiles.add(sourceFile);
						// Copies are named after the file number and the one-based index; for
						// example file number A12 with photo index 0 becomes A12_1.jpeg in the
						// external cache.
						targetFiles.add(new File(cacheDir, String.format(Constants.TURKISH_LOCALE, "%s_%d.jpeg", fileNumber.getFileNo(), photo.getIndex() + 1)));
					}
				}
			}

			@Override
			protected ArrayList<Uri> doInBackground(Void... voids)
			{
				ArrayList<Uri> uris = new ArrayList<>();

				File targetFile;
				int count = sourceFiles.size();
				for (int i = 0; i < count; i++)
				{
					targetFile = targetFiles.get(i);
					// Only successful copies produce a URI, so uris can be shorter than the source
					// list.
					if (FileUtils.copyFile(sourceFiles.get(i), targetFile))
					{
						uris.add(Uri.fromFile(targetFile));
					}
				}

				return uris;
			}

			@Override
			protected void onPostExecute(ArrayList<Uri> uris)
			{
				super.onPostExecute(uris);

				// The list is empty when no photo file existed or could be copied, and the user then
				// sees the generic error.
				if (uris.isEmpty())
				{
					showMessageRes(R.string.warning, R.string.error_unknown);
				}
				else
				{
					Firm company = NetworkClient.getInstance(context).getFirm();

					// For example A12 with firm name Acme gives the subject A12 - Acme; without a
					// firm the subject is just the file number.
					String subject = company != null ? String.format("%s - %s", fileNumber.getFileNo(), company.getName()) : fileNumber.getFileNo();

					Intent intent = new Intent();
					// One file is sent with ACTION_SEND and a single stream extra; two or more use
					// ACTION_SEND_MULTIPLE with a list extra.
					if (uris.size() == 1)
					{
						intent.setAction(Intent.ACTION_SEND);
						intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
					}
					else
					{
						intent.setAction(Intent.ACTION_SEND_MULTIPLE);
						intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
					}
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_SUBJECT, subject);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

					// check if any app exists to handle the intent!
					PackageManager pm = context.getPackageManager();
					// resolveActivity returns null when no installed app handles the intent; the
					// generic error is then shown instead of the chooser.
					if (intent.resolveActivity(pm) != null)
					{
						// The chooser result comes back to onActivityResult with request code 101.
						startActivityForResult(Intent.createChooser(intent, context.getString(R.string.send_by_email_)), 101);
					}
					else
					{
						showMessageRes(R.string.warning, R.string.error_unknown);
					}
				}

				// Progress is hidden for every outcome.
				progressLayout.setVisibility(View.GONE);
			}
		}.execute();
	}

	@SuppressLint("StaticFieldLeak")
	void saveToGallery()
	{
		// A nonzero value is a string resource for a storage error, shown as a message; no copying
		// starts.
		int messageRes = StorageManager.getSdCardErrorMessage();
		if (messageRes != 0)
		{
			showMessage(getString(messageRes));
		}
		else
		{
			final File photoDirectory = StorageManager.getInstance(context).getPublicPhotoDirectory();

			if (photoDirectory == null)
			{
				showMessage(getString(R.string.error_unknown));
			}
			else
			{
				// Any earlier gallery task is cancelled before a new one is started.
				cancelTask(galleryTask);

				galleryTask = new AsyncTask<Void, Void, Boolean>()
				{
					final ArrayList<String> paths = new ArrayList<>();

					String prefix;

					@Override
					protected void onPreExecute()
					{
						super.onPreExecute();

						progressLayout.setVisibility(View.VISIBLE);

						// Paths are read from the Realm photos on the main thread, so the
						// background work only uses plain strings.
						for (Photo photo : fileNumber.getPhotos())
						{
							paths.add(photo.getPath());
						}

						// For example directory /p, file number A12 and source photo_3.jpg give
						// the target /p/IMG_A12_photo_3.jpg.
						prefix = photoDirectory.getPath() + File.separator + "IMG_" + fileNumber.getFileNo() + "_";
					}

					@Override
					protected Boolean doInBackground(Void... voids)
					{
						File sourceFile;
						File targetFile;
						boolean hasError = false;

						for (String path : paths)
						{
							sourceFile = new File(path);
							targetFile = new File(prefix + sourceFile.getName());

							if (FileUtils.copyFile(sourceFile, targetFile))
							{
								// A media scanner broadcast is sent for each copied file.
								context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(Uri.fromFile(targetFile)));
							}
							else
							{
								hasError = true;
							}
						}

						// True if any copy failed; the loop keeps going after a failure, so the
						// other photos are still copied.
						return hasError;
					}

					@Override
					protected void onPostExecute(Boolean hasError)
					{
						super.onPostExecute(hasError);
						// On any failure only a toast appears and the file number is not marked
						// active; only when every copy succeeds is it marked active and the
						// success dialog shown.
						if (hasError)
						{
							Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_LONG).show();
						}
						else
						{
							RealmManager.getInstance().getRealm().executeTransaction(new Realm.Transaction()
							{
								@Override
								public void execute(Realm realm)
								{
									fileNumber.setActive(true);
								}
							});

							showDialogFragment(ResultDialog.newInstance(R.drawable.ic_success, context.getString(R.string.success_photos_saved_to_gallery), new ResultDialog.ResultListener()
							{
								@Override
								public void onOk(ResultDialog dialog)
								{
									dialog.dismiss();
								}

								@Override
								public void onCancel(ResultDialog dialog)
								{
									dialog.dismiss();
								}
							}), ResultDialog.TAG);
						}

						progressLayout.setVisibility(View.GONE);
					}
				}.execute();
			}
		}
	}

	/**
	 * Shown only after a permanent denial. The positive button calls AppSettings.openAppSettings.
	 */
	void showPermissionDeniedDialog()
	{
		// Built on the attached context with the platform AlertDialog.
		new AlertDialog.Builder(context)
				.setMessage(R.string.permission_gallery_denied)
				.setPositiveButton(R.string.ok_u, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						AppSettings.openAppSettings(context);
					}
				})
				.setNegativeButton(R.string.cancel_u, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
	}
}
