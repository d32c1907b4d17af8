/*
 * A reusable UI piece that inflates its layout when constructed but binds it only in createView.
 * createView binds with ButterKnife, runs onBindViews and then onLoadData, marks the view ready
 * and returns the root for the caller to attach. An optional argument supplies a label, either a
 * string resource id or any object shown through toString. Data stored with setData is untyped and
 * read back cast to the caller's type, and releaseBinding undoes the binding.
 */
package com.peltafen.bushanoi.view.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.BoolRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * The {@code BaseView} class represents a single UI component in a displayed page.
 */
public abstract class BaseView {
    private int id;
    private Activity activity;
    protected View rootView;
    protected Unbinder unbinder;
    private Object argument;
    private Object data;
    private boolean ready;
    private String stringValue;

    public BaseView(Activity activity, Object argument, int layoutRes) {
        // id keeps its default of 0 with this constructor.
        this.activity = activity;
        this.argument = argument;
        rootView = View.inflate(activity, layoutRes, null);
    }

    public BaseView(int id, Activity activity, Object argument, int layoutRes) {
        this.id = id;
        this.activity = activity;
        this.argument = argument;
        rootView = View.inflate(activity, layoutRes, null);
    }

    public <T> void setData(T obj) {
        this.data = obj;
    }

    public View createView() {
        unbinder = ButterKnife.bind(this, rootView);
        onBindViews();
        onLoadData();
        // Set only after onLoadData returns, so isReady is false while the hooks run.
        ready = true;
        return rootView;
    }

    public void onBindViews() {

    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onData(Object o) {

    }

    public void onLoadData() {

    }

    public void onEvent(int type, Object object) {

    }

    public Activity getActivity() {
        return activity;
    }

    public int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(activity, resId);
    }

    public Context getContext() {
        return activity;
    }

    public int getDimenPixels(@DimenRes int resId) {
        return (int) (activity.getResources().getDimension(resId));
    }

    public int getId() {
        return id;
    }

    public int getIntegerRes(@IntegerRes int integerRes) {
        return activity.getResources().getInteger(integerRes);
    }

    public View getRootView() {
        return rootView;
    }

    public Activity getHostActivity() {
        return activity;
    }

    public String getStringValue() {
        return stringValue;
    }

    @NonNull
    public final String getStringRes(@StringRes int stringRes) {
        // Returns an empty string instead of throwing when there is no activity, which keeps the
        // @NonNull promise.
        if (activity == null) return "";
        return activity.getResources().getString(stringRes);
    }

    public <T> T getData() {
        // An unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result, not here.
        return (T) data;
    }

    public String getArgumentText() {
        // null gives an empty string. An Integer is looked up as a string resource id, and any
        // other object uses toString.
        if (argument == null) {
            return "";
        }
        if (argument instanceof Integer) {
            Resources r = activity.getResources();
            return r.getString((Integer) argument);
        }
        return argument.toString();
    }

    public boolean getBooleanRes(@BoolRes int booleanRes) {
        if (activity == null)
            return false;
        return activity.getResources().getBoolean(booleanRes);
    }

    public boolean isReady() {
        return ready;
    }

    public void releaseBinding() {
        if (unbinder != null) unbinder.unbind();
    }

    public void setStringValue(String stringValue) {
        // String.valueOf turns null into the text "null", so after this call getStringValue never
        // returns null.
        this.stringValue = String.valueOf(stringValue);
    }

}
