package cn.com.elnetor.app.itasktour.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

/**
 * RequestManager subclass that hands out GlideRequestBuilder instances. The casts in the typed
 * methods hold only because every builder is created by a below.
 */
public class GlideRequestManager extends RequestManager {
    public GlideRequestManager(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle, @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> c() {
        return (GlideRequestBuilder) super.c();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<GifDrawable> d() {
        return (GlideRequestBuilder) super.d();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<File> f() {
        return (GlideRequestBuilder) super.f();
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> j(@Nullable Bitmap bitmap) {
        return (GlideRequestBuilder<Drawable>) super.j(bitmap);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> k(@Nullable Drawable drawable) {
        return (GlideRequestBuilder<Drawable>) super.k(drawable);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> l(@Nullable File file) {
        return (GlideRequestBuilder<Drawable>) super.l(file);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> m(@DrawableRes @Nullable @RawRes Integer resourceId) {
        return (GlideRequestBuilder<Drawable>) super.m(resourceId);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> n(@Nullable Object model) {
        return (GlideRequestBuilder<Drawable>) super.n(model);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Drawable> o(@Nullable String string) {
        return (GlideRequestBuilder<Drawable>) super.o(string);
    }


    @Override
    @NonNull
    public synchronized GlideRequestManager t(@NonNull com.bumptech.glide.request.RequestOptions options) {
        return (GlideRequestManager) super.t(options);
    }

    @Override
    protected void u(@NonNull com.bumptech.glide.request.RequestOptions options) {
        if (options instanceof AppRequestOptions) {
            super.u(options);
        } else {
            super.u(new AppRequestOptions().b(options));
        }
    }

    @Override
    @CheckResult
    @NonNull
    public <ResourceType> GlideRequestBuilder<ResourceType> a(@NonNull Class<ResourceType> resourceClass) {
        // Every builder made here is a GlideRequestBuilder bound to this manager, which is what
        // the other casts depend on.
        return new GlideRequestBuilder<>(a, this, resourceClass, b);
    }

    @Override
    @CheckResult
    @NonNull
    public GlideRequestBuilder<Bitmap> b() {
        return (GlideRequestBuilder<Bitmap>) super.b();
    }
}
