package com.belrovan.xd.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrovan.xd.view.activity.BelrovanImageCropActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {

    @Test
    public void pickedImageIsSentToUCropAndItsResultShown() {
        BelrovanImageCropActivity activity = Robolectric.buildActivity(BelrovanImageCropActivity.class).setup().get();
        ImageView preview = activity.findViewById(R.id.iv_preview);

        activity.findViewById(R.id.btn_select_image).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The picker hands back a content URI; the resolver serves its bytes.
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        serve(activity, picked, 200, 100);
        Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(200, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertTrue(activity.findViewById(R.id.btn_crop_image).isEnabled());

        activity.findViewById(R.id.btn_crop_image).performClick();
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertNotNull(activity.getPackageManager().resolveActivity(crop.intent, 0));
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(picked, crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        Uri output = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);

        // uCrop's answer: its output URI, holding the cropped image. (uCrop's own loading and
        // cropping read files through descriptors, which this host's JVM does not open to
        // Robolectric, so its answer is given here.)
        serve(activity, output, 80, 60);
        Shadows.shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        assertEquals(80, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("图片裁剪成功！是否继续裁剪其他图片？",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }

    private static void serve(Activity activity, Uri uri, int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        Shadows.shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
    }
}
