package com.example.yinleme.zhuanzhuandashi.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.yinleme.zhuanzhuandashi.App;
import com.example.yinleme.zhuanzhuandashi.R;

/**
 * Fragment基类，和BaseActivity一样提供mApp、spUtils和加载框
 */
public class BaseFragment extends Fragment {
    protected App mApp;
    public SPUtils spUtils;
    private AlertDialog dlg;

    public BaseFragment() {
        mApp = App.getApp();
        spUtils = SPUtils.getInstance();
    }

    /**
     * 显示进度对话框
     */
    public void showDialog() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (dlg == null) {
            dlg = new AlertDialog.Builder(getActivity()).create();
        }
        dlg.show();
        dlg.setCanceledOnTouchOutside(false);
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_loading_app);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        final ImageView imageView = window.findViewById(R.id.loading);
        RequestOptions options = new RequestOptions().skipMemoryCache(true).placeholder(R.drawable.load22);
        Glide.with(this).load(R.drawable.load22).apply(options).into(imageView);
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                imageView.setImageDrawable(null);
            }
        });
    }

    public void dismissDialog() {
        try {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 返回onCreateView创建的View，还没有时抛出异常
     */
    public final View requireView() {
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return view;
    }
}
