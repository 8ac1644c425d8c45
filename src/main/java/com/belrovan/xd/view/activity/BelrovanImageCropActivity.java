/*
 * Lets the user pick an image from a chooser or take a camera shot, previews it, hands it to the
 * UCrop screen, and shows the cropped result. Each source button first checks its permission; if
 * it is missing, a request goes out and onRequestPermissionsResult resumes the same action once it
 * is granted. Every returned result meets in onActivityResult, which routes by request code. A
 * picked image sets selectedImageUri directly. A camera thumbnail is first written to a cache
 * JPEG. The crop result fills croppedImageUri. selectedImageUri is the shared state that enables
 * the crop button and feeds startCropActivity, so a source must come back before any crop can
 * start.
 */
package com.belrovan.xd.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;

import uni.dcloud.io.uniplugin_module.R;

/**
 * @description：图片裁剪Activity
 */

public class BelrovanImageCropActivity extends AppCompatActivity {


    /**
     * Request code for the image chooser, matched in onActivityResult; the camera capture uses the
     * literal 100 instead of a constant.
     */
    private static final int REQUEST_SELECT_PICTURE = 1;

    /**
     * Permission request codes; onRequestPermissionsResult uses them to decide which action to
     * resume and which denial message to show.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 2;

    private static final int REQUEST_STORAGE_PERMISSION = 3;

    private ImageView ivPreview;

    private Button btnSelectImage;

    private Button btnTakePhoto;

    private Button btnCropImage;

    /**
     * Image handed to UCrop: either the Uri returned by the chooser or the cache file written from
     * a camera thumbnail; clearImage resets it to null.
     */
    private Uri selectedImageUri;

    /**
     * Set to a fresh cache file just before cropping, then replaced by the Uri that UCrop reports
     * back; clearImage leaves it untouched.
     */
    private Uri croppedImageUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, whose findViewById calls need the inflated layout;
        // setupListeners in turn needs the buttons that initViews fetched.
        setContentView(R.layout.belrovan_activity_image_crop);
        
        initViews();
        setupListeners();
    }


    /**
     * 初始化UI组件
     */
    private void initViews() {
        ivPreview = findViewById(R.id.iv_preview);
        btnSelectImage = findViewById(R.id.btn_select_image);
        btnTakePhoto = findViewById(R.id.btn_take_photo);
        btnCropImage = findViewById(R.id.btn_crop_image);

        // 初始状态下，裁剪按钮不可用
        btnCropImage.setEnabled(false);
    }


    /**
     * 设置监听器
     */
    private void setupListeners() {
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 11 and later the check returns true, so this path always opens the
                // chooser directly without a permission request.
                if (checkStoragePermission()) {
                    openImageSelector();
                } else {
                    requestStoragePermission();
                }
            }
        });

        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkCameraPermission()) {
                    openCamera();
                } else {
                    requestCameraPermission();
                }
            }
        });

        btnCropImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The crop button stays disabled until a source arrives, but clearImage can reset
                // the Uri, so it is checked again here.
                if (selectedImageUri != null) {
                    startCropActivity();
                } else {
                    Toast.makeText(BelrovanImageCropActivity.this, "请先选择一张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 打开图片选择器
     */
    private void openImageSelector() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            
            // The chooser's result arrives in onActivityResult under REQUEST_SELECT_PICTURE; if
            // the launch throws, a toast is shown instead of letting the exception escape.
            startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_SELECT_PICTURE);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片选择器启动失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * 打开相机
     */
    private void openCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity is null when no app handles image capture; nothing happens then and no
        // message is shown.
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            // No EXTRA_OUTPUT is given, so the camera app returns only a small thumbnail Bitmap in
            // the "data" extra, which case 100 reads.
            startActivityForResult(cameraIntent, 100);
        }
    }


    /**
     * 启动裁剪Activity
     */
    private void startCropActivity() {
        // 创建新的输出文件
        String fileName = "cropped_image_" + System.currentTimeMillis() + ".jpg";
        // The millisecond timestamp gives each crop its own cache file, such as
        // cropped_image_<millis>.jpg, so earlier results are not overwritten.
        croppedImageUri = Uri.fromFile(new File(getCacheDir(), fileName));

        // 配置UCrop选项
        UCrop.Options options = new UCrop.Options();
        // Toolbar and status bar colours of the UCrop screen come from this module's colour
        // resources.
        options.setToolbarColor(ContextCompat.getColor(this, R.color.main_color));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.dark));
        options.setFreeStyleCropEnabled(true); // 启用自由裁剪
        options.setCompressionQuality(90); // 设置压缩质量
        
        // 启动裁剪Activity
        UCrop.of(selectedImageUri, croppedImageUri)
                .withOptions(options)
                .withAspectRatio(0, 0) // 自由比例
                .withMaxResultSize(1080, 1080) // 最大输出尺寸
                .start(this);

            // 添加用户提示
            Toast.makeText(this, "请在裁剪界面中：\n1. 调整裁剪框大小和位置\n2. 点击右上角的✓按钮完成裁剪\n3. 点击左上角的✕按钮取消", Toast.LENGTH_LONG).show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The crop screen, the chooser and the camera all report here, told apart by request code.
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and UCrop's error code are handled; a cancelled chooser, camera or crop
        // changes nothing and shows no message.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_PICTURE:
                    if (data != null) {
                        // 获取选中的图片URI
                        selectedImageUri = data.getData();
                        if (selectedImageUri != null) {
                            // 尝试获取持久化权限（仅对某些URI类型）
                            try {
                                // Any exception from this call is swallowed, so the preview and
                                // the crop still run with whatever access the returned intent
                                // grants.
                                getContentResolver().takePersistableUriPermission(selectedImageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // 忽略异常，继续执行
                            }
                            
                            Log.d("ImageCrop", "Selected image URI: " + selectedImageUri.toString());
                            displaySelectedImage(); // 显示选中的图片
                            // Enabled even when displaySelectedImage fell back to the placeholder
                            // icon, because selectedImageUri is non-null here.
                            btnCropImage.setEnabled(true); // 启用裁剪按钮
                        } else {
                            Toast.makeText(this, "选择图片失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "选择图片返回数据为空", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 100: // 拍照返回
                    // With RESULT_OK but no extras, this case ends silently with no toast.
                    if (data != null && data.getExtras() != null) {
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        if (photo != null) {
                            Log.d("ImageCrop", "Photo bitmap size: " + photo.getWidth() + "x" + photo.getHeight());
                            // 将拍照的Bitmap转换为Uri
                            selectedImageUri = saveBitmapToUri(photo);
                            if (selectedImageUri != null) {
                                Log.d("ImageCrop", "Saved photo URI: " + selectedImageUri.toString());
                                displaySelectedImage(); // 显示拍照的图片
                                btnCropImage.setEnabled(true); // 启用裁剪按钮
                            } else {
                                Toast.makeText(this, "拍照图片保存失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "拍照返回数据为空", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                case UCrop.REQUEST_CROP:
                    // 裁剪结果
                    if (data != null) {
                        // UCrop reports the output Uri through the result intent; this replaces
                        // the Uri prepared in startCropActivity.
                        croppedImageUri = UCrop.getOutput(data);
                        if (croppedImageUri != null) {
                            showCropResult(); // 显示裁剪结果
                        } else {
                            Toast.makeText(this, "裁剪结果为空，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // UCrop.getError reads the error that UCrop put into the result intent.
            final Throwable cropError = UCrop.getError(data);
            Toast.makeText(this, "裁剪失败: " + cropError.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 显示选中的图片
     */
    private void displaySelectedImage() {
        // Two-stage display: set the Uri on the view directly; only if that throws, look up a file
        // path and display it as a file Uri.
        if (selectedImageUri != null) {
            try {
                // 方案1：直接使用URI显示
                Log.d("ImageCrop", "Displaying image: " + selectedImageUri.toString());
                ivPreview.setImageURI(selectedImageUri);
                Log.d("ImageCrop", "Image URI set successfully");
                
                // 显示成功提示
                Toast.makeText(this, "图片选择成功，可以开始裁剪", Toast.LENGTH_SHORT).show();
                return;
            } catch (Exception e) {
                Log.e("ImageCrop", "Method 1 failed: " + e.getMessage());
                // 方案2：转换为文件路径显示
                try {
                    // getRealPathFromUri falls back to uri.getPath(), so realPath is null here
                    // only when the Uri itself has no path part.
                    String realPath = getRealPathFromUri(selectedImageUri);
                    Log.d("ImageCrop", "Real path: " + realPath);
                    
                    if (realPath != null) {
                        // 使用文件路径构造的URI显示
                        ivPreview.setImageURI(Uri.parse("file://" + realPath));
                        Toast.makeText(this, "图片选择成功（路径模式），可以开始裁剪", Toast.LENGTH_SHORT).show();
                    } else {
                        Log.e("ImageCrop", "无法获取图片路径");
                        // 显示默认图片
                        ivPreview.setImageResource(android.R.drawable.ic_menu_gallery);
                        Toast.makeText(this, "无法获取图片路径，请重试", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    Log.e("ImageCrop", "Method 2 failed: " + e2.getMessage());
                    
                    // 显示默认图片
                    ivPreview.setImageResource(android.R.drawable.ic_menu_gallery);
                    Toast.makeText(this, "图片加载失败: " + e2.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Log.w("ImageCrop", "selectedImageUri is null");
            Toast.makeText(this, "图片Uri为空，请重新选择", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 清除图片选择
     */
    private void clearImage() {
        // Resets the preview and disables cropping until a new source arrives; croppedImageUri is
        // kept until the next crop replaces it.
        ivPreview.setImageDrawable(null);
        selectedImageUri = null;
        btnCropImage.setEnabled(false);
    }


    /**
     * 显示裁剪结果
     */
    private void showCropResult() {
        if (croppedImageUri != null) {
            // The cropped image replaces the source preview before the dialog asks whether to
            // start over.
            displayCroppedImage();
            
            // 显示成功提示并提供后续操作选项
            new AlertDialog.Builder(this)
                    .setTitle("裁剪完成")
                    .setMessage("图片裁剪成功！是否继续裁剪其他图片？")
                    .setPositiveButton("继续裁剪", (dialog, which) -> {
                        // 清除当前图片，准备选择新图片
                        clearImage();
                        Toast.makeText(BelrovanImageCropActivity.this, "请选择新的图片", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton("保持结果", (dialog, which) -> {
                        // 保持当前裁剪结果
                        Toast.makeText(BelrovanImageCropActivity.this, "裁剪结果已保存", Toast.LENGTH_SHORT).show();
                    })
                    .show();
        }
    }


    /**
     * 显示裁剪后的图片
     */
    private void displayCroppedImage() {
        if (croppedImageUri != null) {
            ivPreview.setImageURI(croppedImageUri);
        }
    }


    /**
     * 将Bitmap转换为Uri
     */
    private Uri saveBitmapToUri(Bitmap bitmap) {
        try {
            // Written to the app's cache directory under a timestamped name, so repeated shots do
            // not overwrite each other.
            File file = new File(getCacheDir(), "temp_image_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // JPEG at quality 90 on the 0 to 100 scale, the same value set for UCrop's output.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            }
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            // Null tells onActivityResult that the camera image could not be saved.
            return null;
        }
    }


    /**
     * 检查相机权限
     */
    private boolean checkCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) 
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 将URI转换为真实文件路径
     */
    private String getRealPathFromUri(Uri uri) {
        if (uri == null) return null;
        
        // Asks the provider for the legacy DATA column, which holds a file path when the provider
        // supplies it.
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            // moveToFirst is false when the query returned no rows; the code then falls through to
            // the Uri's own path.
            if (cursor != null && cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // 如果无法获取，返回URI路径
        return uri.getPath();
    }

    /**
     * 检查存储权限
     */
    private boolean checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 使用分区存储，不检查存储权限
            return true;
        } else {
            // Android 11以下检查存储权限
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) 
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 请求相机权限
     */
    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(this, 
                new String[]{Manifest.permission.CAMERA}, 
                REQUEST_CAMERA_PERMISSION);
    }

    /**
     * 请求存储权限
     */
    private void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ 直接打开选择器，使用Intent权限
            openImageSelector();
        } else {
            // Android 11以下请求存储权限
            ActivityCompat.requestPermissions(this, 
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 
                    REQUEST_STORAGE_PERMISSION);
        }
    }

    /**
     * 权限请求结果回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Each request asks for a single permission, so only the first entry is checked; an empty
        // array, as for an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case REQUEST_CAMERA_PERMISSION:
                    openCamera();
                    break;
                case REQUEST_STORAGE_PERMISSION:
                    openImageSelector();
                    break;
            }
        } else {
            // Storage denials get a longer message pointing to the settings; every other denial,
            // including the camera, shares a generic one.
            if (requestCode == REQUEST_STORAGE_PERMISSION) {
                Toast.makeText(this, "无法访问外部存储，请在设置中开启存储权限", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, "权限被拒绝，无法继续操作", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
