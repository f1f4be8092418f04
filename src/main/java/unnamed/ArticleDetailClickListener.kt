/*
 * Handles a click on an article item by reading the feed id from the view's tag. It starts a
 * detail load bound to the current activity when one is held, then always sends a click log event
 * carrying the lounge and feed ids.
 */
package unnamed

import android.app.Activity
import android.view.View
import kotlin.jvm.internal.Ref

class ArticleDetailClickListener : View.OnClickListener {

    override fun onClick(v: View?) {
        // The tag must be a Long; a null view or a tag of another type throws here, before any
        // load or logging.
        val feedId = v?.tag as Long
        val activity: Activity? = ActivityHolder.activity
        if (activity != null) {
            ActivityHolder.activity = activity
            // The callback and the loader share one ref, so both see the same DetailRequestState.
            val state = Ref.ObjectRef<DetailRequestState>()
            state.element = DetailRequestState()
            val callback = ArticleDetailCallback(state, activity, feedId, false)
            ArticleDetailLoader(state, feedId, activity, callback).invoke()
        }
        val params = HashMap<String, Any?>()
        params["lounge_id"] = AppContextHolder.logger.currentLounge().id
        params["feed_id"] = feedId
        val scene = BoardListScene.ARTICLE_LIST_DETAIL
        val event = LogEvent()
        val baseParams = event.baseParams
        baseParams["action_id"] = "click"
        baseParams["scene_id"] = scene.sceneId
        baseParams["classifier"] = "sdk_article_list_detail"
        event.extraParams.putAll(params)
        event.send(2)
    }
}
