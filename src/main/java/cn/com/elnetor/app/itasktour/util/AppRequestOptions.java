package cn.com.elnetor.app.itasktour.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.load.Transformation;

/**
 * Each override only calls the superclass method and narrows the return type, so chained calls
 * keep returning AppRequestOptions. The casts succeed only if the superclass returns this object
 * or another instance of this class; otherwise ClassCastException is thrown at runtime.
 */
public final class AppRequestOptions extends com.bumptech.glide.request.RequestOptions {
    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions h(@NonNull com.bumptech.glide.load.engine.DiskCacheStrategy strategy) {
        return (AppRequestOptions) super.h(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions j(@NonNull DownsampleStrategy strategy) {
        return (AppRequestOptions) super.j(strategy);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions k(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.k(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions l(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.l(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions n(@IntRange(from = 0L) long value) {
        // The range annotation is only a lint check, and negative values reach the superclass
        // unchanged.
        return (AppRequestOptions) super.n(value);
    }

    @Override
    @NonNull
    public AppRequestOptions R() {
        // Unlike most overrides here, R and c carry no CheckResult, so an ignored return value is
        // not flagged.
        return (AppRequestOptions) super.R();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions S() {
        return (AppRequestOptions) super.S();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions T() {
        return (AppRequestOptions) super.T();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions U() {
        return (AppRequestOptions) super.U();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Y(int first, int second) {
        return (AppRequestOptions) super.Y(first, second);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions Z(@DrawableRes int resourceId) {
        return (AppRequestOptions) super.Z(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions a0(@Nullable Drawable drawable) {
        return (AppRequestOptions) super.a0(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions b0(@NonNull com.bumptech.glide.Priority value) {
        return (AppRequestOptions) super.b0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public <Y> AppRequestOptions g0(@NonNull com.bumptech.glide.load.Option<Y> key, @NonNull Y value) {
        return (AppRequestOptions) super.g0(key, value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions h0(@NonNull com.bumptech.glide.load.Key value) {
        return (AppRequestOptions) super.h0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions i0(@FloatRange(from = 0.0, to = 1.0) float value) {
        // The 0 to 1 range is only checked by lint, with no runtime check here.
        return (AppRequestOptions) super.i0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions j0(boolean flag) {
        return (AppRequestOptions) super.j0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions m0(@NonNull Transformation<Bitmap> value) {
        return (AppRequestOptions) super.m0(value);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions p0(boolean flag) {
        return (AppRequestOptions) super.p0(flag);
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions b(@NonNull com.bumptech.glide.request.BaseRequestOptions<?> other) {
        return (AppRequestOptions) super.b(other);
    }

    @Override
    @NonNull
    public AppRequestOptions c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions e() {
        return (AppRequestOptions) super.e();
    }

    @Override
    @CheckResult
    public AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }

    @Override
    @CheckResult
    @NonNull
    public AppRequestOptions g(@NonNull Class<?> type) {
        return (AppRequestOptions) super.g(type);
    }
}
