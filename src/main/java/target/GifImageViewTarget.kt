package target

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget

/**
 * Glide target of the real-name verification screens' loading image: shows the loaded drawable and
 * starts it when it animates (a GIF).
 */
class GifImageViewTarget(view: ImageView) : ImageViewTarget<Drawable>(view) {
    override fun setResource(resource: Drawable?) {
        view.setImageDrawable(resource)
        (resource as? Animatable)?.start()
    }
}
