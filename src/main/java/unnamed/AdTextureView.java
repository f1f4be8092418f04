/*
 * Shows a TextureView that forwards surface-texture lifecycle events to one listener supplied from
 * outside, and returns itself as the view behind the WindowVisibilityView interface.
 * setSurfaceListener both stores the listener and registers this view as its own
 * SurfaceTextureListener, so no texture callbacks arrive before it is called. Available, updated
 * and destroyed events reach the listener only when it is non-null, and size-change events are
 * ignored. resize changes the on-screen size by rewriting the existing layout params.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.core.syc.zb.lud;
import com.bytedance.sdk.openadsdk.oty.sya;

public final class AdTextureView extends TextureView implements TextureView.SurfaceTextureListener, WindowVisibilityView {
    /**
     * Read on each surface callback; while it is null, events are dropped and destruction reports
     * false.
     */
    public lud listener;

    public AdTextureView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public final void setSurfaceListener(lud surfaceListener) {
        this.listener = surfaceListener;
        // Registration happens only here, so before this call the view gets no texture callbacks
        // at all.
        this.setSurfaceTextureListener(this);
    }

    @Override
    public SurfaceHolder getHolder() {
        // A TextureView has no SurfaceHolder, so callers of this method get null and must rely on
        // the SurfaceTexture callbacks instead.
        return null;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override  // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override  // android.view.View
    public final void onDetachedFromWindow() {
        // Any Throwable from the superclass detach is caught and passed to sya.ycx, so detaching
        // never propagates an exception.
        try {
            super.onDetachedFromWindow();
        }
        catch(Throwable throwable) {
            sya.ycx(throwable, "WOEg2wGlYtHOXNwTgwGlJk3lY5YMsXnIjk/ZScIHqSxe4WOUE7Un1YVE01ieB6ktTA==", "aN0fkA24bNW0T89JmQOlHlLrOg==", "VOAJkBe9as+FTvFPgxyXIVXqIoI=", 58);
        }
    }

    @Override  // android.view.View
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override  // android.view.TextureView$SurfaceTextureListener
    public final void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        SurfaceCallback callback = this.listener;
        if(callback != null) {
            callback.ycx(surfaceTexture, width, height);
        }
    }

    @Override  // android.view.TextureView$SurfaceTextureListener
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        SurfaceCallback callback = this.listener;
        // TextureView releases the SurfaceTexture itself only when this returns true; with no
        // listener the result is false, so the view does not release it.
        return callback != null && callback.ycx(surfaceTexture);
    }

    @Override  // android.view.TextureView$SurfaceTextureListener
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override  // android.view.TextureView$SurfaceTextureListener
    public final void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        SurfaceCallback callback = this.listener;
        if(callback != null) {
            callback.zb(surfaceTexture);
        }
    }

    @Override  // android.view.View
    public final void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }

    public void setWindowVisibilityChangedListener(WindowVisibilityView.VisibilityListener visibilityListener) {
    }

    @Override
    public final void resize(int width, int height) {
        // Needs layout params to exist already, which normally means the view has been added to a
        // parent; both dimensions are overwritten and set back so a new layout pass runs.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        this.setLayoutParams(layoutParams);
    }
}
