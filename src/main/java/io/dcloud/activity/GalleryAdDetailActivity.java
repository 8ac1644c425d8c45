/*
 * Detail screen for one item, opened by id through the static startActivity, which checks the id
 * before launching. The view fields and galleryAd hold screen state, while onWmCreate and
 * getDataFromServer contain no statements.
 */
package io.dcloud.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 图集详情
 */

public class GalleryAdDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which startActivity stores the id.
     */
    protected static final String ID = "id";

    private SimpleDraweeView ivAvatar;
    private SimpleDraweeView ivPic;
    private View ivBack;//返回按钮
    private TextView tvName;
    private TextView tvApprove;//点赞数量
    private TextView tvTitle;//图集主题
    private TextView tvStore;//商家
    private View tvSeeDetail;//查看详情
    private View ivShare;
    private View tvContact;
    private View tvUserHome;

    private GalleryAd galleryAd;


    /**
     * Launches only when the id is non-empty; for null or a zero-length id it shows the toast and
     * starts nothing.
     */
    public static void startActivity(Context context, String id){
        if (!TextUtils.isEmpty(id)){
            Intent intent = new Intent(context, GalleryAdDetailActivity.class);
            intent.putExtra(ID, id);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "缺少id", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onWmCreate(Bundle savedInstanceState) {

    }

    private void getDataFromServer(String id) {
    }
}
