package com.belrovan.xd.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick images from the gallery (up to maxCount). The choice is handed to Android's
 * picker through a headless fragment of the hosting activity; when it returns OK, the images are
 * copied to the cache directory and the listener is called once with their file paths. A cancelled
 * picker calls nothing.
 */
public class BelrovanPhotoDialog extends AlertDialog {

    private static final String TAG = "PhotoDialog";
    private static final String FRAGMENT_TAG = "belrovan_photo_picker";
    private static final int REQUEST_GALLERY = 1;

    private final Context hostContext;
    private int maxCount = 1;
    private OnImageChangeListener onImageChangeListener;

    public interface OnImageChangeListener {
        void onImageChange(String[] imagePaths);
    }

    public BelrovanPhotoDialog(Context context) {
        super(context);
        this.hostContext = context;
        setTitle("选择图片");
        setButton(BUTTON_POSITIVE, "从相册选择", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startPicker();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (OnClickListener) null);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = Math.max(1, maxCount);
    }

    public void setOnImageChangeListener(OnImageChangeListener listener) {
        this.onImageChangeListener = listener;
    }

    private void startPicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        PickerFragment fragment = new PickerFragment();
        fragment.dialog = this;
        ((FragmentActivity) hostContext).getSupportFragmentManager().beginTransaction()
                .add(fragment, FRAGMENT_TAG).commitNow();
        fragment.startActivityForResult(intent, REQUEST_GALLERY);
    }

    private void onPickerResult(@Nullable Intent data) {
        List<String> paths = new ArrayList<>();
        if (data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            for (int i = 0; i < uris.size() && paths.size() < maxCount; i++) {
                String path = copyToCache(uris.get(i), i);
                if (path != null) {
                    paths.add(path);
                }
            }
        }
        if (onImageChangeListener != null) {
            onImageChangeListener.onImageChange(paths.toArray(new String[0]));
        }
    }

    private String copyToCache(Uri uri, int index) {
        File file = new File(hostContext.getCacheDir(), "photo_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = hostContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            Log.e(TAG, "Failed to copy image: " + uri, e);
            return null;
        }
    }

    /**
     * Receives the picker's result for the dialog, then removes itself.
     */
    public static class PickerFragment extends Fragment {
        BelrovanPhotoDialog dialog;

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK && dialog != null) {
                dialog.onPickerResult(data);
            }
            requireFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
