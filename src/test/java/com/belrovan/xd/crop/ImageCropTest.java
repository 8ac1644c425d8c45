/*
 * Follows an image from the crop screen's picker through uCrop and back: the picked PNG is
 * previewed, sent to UCropActivity, zoomed and cropped there, and the result shown with a
 * follow-up dialog. Native graphics mode is used so bitmaps are really encoded and decoded, which
 * the width checks and uCrop's loading rely on. Started intents are caught by the activity shadow
 * and results are fed back with receiveResult, so no other app runs.
 */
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

import com.belrovan.xd.TestServer;
import com.belrovan.xd.view.activity.BelrovanImageCropActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropTest {

    @Test
    public void pickedImageIsSentToUCropAndItsResultShown() throws Exception {
        BelrovanImageCropActivity activity = Robolectric.buildActivity(BelrovanImageCropActivity.class).setup().get();
        ImageView preview = activity.findViewById(R.id.iv_preview);
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream png = new FileOutputStream(picked)) {
            // A 200 x 100 PNG; the preview's width of 200 later confirms this file was loaded.
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }

        activity.findViewById(R.id.btn_select_image).performClick();
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        // The started intent wraps the content request under EXTRA_INTENT, as a chooser does.
        Intent pick = picker.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result goes to the intent that was started, the wrapper, not the inner request.
        Shadows.shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(200, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        assertTrue(activity.findViewById(R.id.btn_crop_image).isEnabled());

        activity.findViewById(R.id.btn_crop_image).performClick();
        ShadowActivity.IntentForResult crop = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // Resolving the intent checks that UCropActivity is declared for this package.
        assertNotNull(activity.getPackageManager().resolveActivity(crop.intent, 0));
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        assertEquals(Uri.fromFile(picked), crop.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));

        // uCrop itself: it loads the image, is zoomed to twice its fitted scale and crops.
        UCropActivity uCrop = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        GestureCropImageView cropView = uCrop.findViewById(com.yalantis.ucrop.R.id.image_view_crop);
        // uCrop loads the image in the background, so the test waits until a drawable is set.
        TestServer.await(() -> cropView.getDrawable() != null);
        // Twice the fitted scale puts half the image's width inside the crop frame, so the crop
        // comes out 100 wide instead of 200.
        cropView.zoomInImage(cropView.getCurrentScale() * 2);
        uCrop.onOptionsItemSelected(new RoboMenuItem(com.yalantis.ucrop.R.id.menu_crop));
        ShadowActivity uCropShadow = Shadows.shadowOf(uCrop);
        TestServer.await(() -> uCropShadow.getResultIntent() != null);
        assertEquals(Activity.RESULT_OK, uCropShadow.getResultCode());
        // uCrop's result intent is passed back as the activity's result for the crop request.
        Shadows.shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, uCropShadow.getResultIntent());
        assertEquals(100, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        // Once the cropped image is shown, a dialog asks whether to crop another image.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(done.isShowing());
        assertEquals("图片裁剪成功！是否继续裁剪其他图片？",
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }
}
