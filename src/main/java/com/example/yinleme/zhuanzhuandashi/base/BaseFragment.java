/*
 * Base for fragments. It takes the App instance and the SPUtils store when constructed, and
 * forwards loading-dialog calls to the hosting activity.
 */
package com.example.yinleme.zhuanzhuandashi.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.zhuanzhuandashi.App;

/**
 * Fragment基类，和BaseActivity一样提供mApp、spUtils和加载框
 */
public class BaseFragment extends Fragment {
    protected App mApp;
    public SPUtils spUtils;

    public BaseFragment() {
        // Set in the constructor, so both are ready before any lifecycle callback.
        mApp = App.getApp();
        spUtils = SPUtils.getInstance();
    }

    /**
     * 加载框用所在BaseActivity的
     */
    public void showDialog() {
        // If the host is not a BaseActivity, showDialog and dismissDialog do nothing.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).showDialog();
        }
    }

    public void dismissDialog() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).dismissDialog();
        }
    }

    /**
     * 返回onCreateView创建的View，还没有时抛出异常
     */
    public final View requireView() {
        // getView is null before onCreateView and after onDestroyView.
        View view = getView();
        if (view == null) {
            throw new IllegalStateException("Fragment " + this + " did not return a View from onCreateView()");
        }
        return view;
    }
}
