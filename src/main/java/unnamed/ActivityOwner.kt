/*
 * Builds a post-writing screen as a scene fragment. createView inflates the layout and keeps one
 * FeedWriteRecyclerViewAdapter across calls. It fills the adapter with a board row, a title row
 * from title, a body row from body and, when imageUri is set, a photo row. onResult applies a
 * board selection from an Int or runs a DeferredAction, and hasContent checks whether anything has
 * been entered. A posting-event receiver is registered on parentActivity while the view is
 * attached, so onAttachSetup must run before onAttachedToWindow.
 */
package unnamed

import android.app.Activity
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.navercorp.nng.android.sdk.api.entity.community.ALL_BOARD
import com.navercorp.nng.android.sdk.api.entity.community.Board
import com.navercorp.nng.android.sdk.api.entity.community.Content
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.api.entity.community.TextContent

class FeedWriteFragment(activity: Activity) : BaseSceneFragment(activity) {

    // onAttachSetup 에서 설정된다.
    lateinit var parentActivity: Activity

    lateinit var linearLayout: View

    lateinit var fragmentRootView: View
    lateinit var rv: RecyclerView
    var adapter: FeedWriteRecyclerViewAdapter? = null
    var systemFilePicker: SystemFilePicker? = null

    lateinit var doneTv: TextView
    lateinit var addButton: View

    var writeableBoards: List<Board>? = null

    /**
     * Only a non-null URI whose string form is non-empty adds a photo row in createView.
     */
    var imageUri: Uri? = null

    val TYPE_BOARD: Int
        get() = 0
    val TYPE_TITLE = 1
    val TYPE_BODY = 2
    val TYPE_UPLOAD_PHOTO = 3
    val TYPE_NOT_SUPPORT = 99

    var internalFilePicker: InternalFilePicker?
        get() = null
        set(value) {}

    /**
     * Registered on the adapter in each createView and unregistered in onDetachCompleted.
     */
    var dataChangedObserver: RecyclerView.AdapterDataObserver = FeedWriteDataObserver(this)

    /**
     * Seed text for the title and body rows each time createView rebuilds the item list.
     */
    var title = ""
    var body = ""

    /**
     * Registered in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    @JvmField
    val postingReceiver = PostingEventReceiver(this)

    override fun createView(inflater: LayoutInflater): View {
        fragmentRootView = inflater.inflate(2131558572, this, true)
        linearLayout = fragmentRootView.findViewById<View>(2131362071)
        rv = fragmentRootView.findViewById<View>(2131362072) as RecyclerView
        doneTv = fragmentRootView.findViewById<TextView>(2131362070)
        addButton = fragmentRootView.findViewById<View>(2131362069)

        val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        lp.gravity = Gravity.CENTER
        fragmentRootView.layoutParams = lp

        // The adapter survives repeated createView calls. Each newly inflated list gets its own
        // layout manager.
        rv.layoutManager = LinearLayoutManager(ActivityHolder.activity)
        // The layout manager captured here stays with the adapter, even after later createView
        // calls give rv a new one.
        if (adapter == null) {
            val layoutManager: LinearLayoutManager = rv.layoutManager as LinearLayoutManager
            adapter = FeedWriteRecyclerViewAdapter(this, layoutManager)
        }

        rv.adapter = adapter
        adapter?.registerAdapterDataObserver(dataChangedObserver)

        // The list is replaced, not appended to, so index 0 is always the BoardContent, then
        // title, then body; onResult relies on index 0.
        adapter?.let {
            it.items = mutableListOf<Content>(
                FeedWriteContents.BoardContent(),
                FeedWriteContents.TitleContent(title),
                TextContent(body)
            )
            it.notifyDataSetChanged()
        }

        val uri = imageUri
        if (uri != null && uri.toString().isNotEmpty()) {
            // Appended after the notify above, so the photo becomes the fourth row.
            adapter?.items?.add(PhotoUriContent(uri))
        }

        addButton.setOnClickListener(AddButtonClickListener(this))

        doneTv.isSelected = false
        doneTv.setOnClickListener(FragmentClickListener(this, 1))

        return fragmentRootView
    }

    override fun onAttachSetup() {
        parentActivity = ActivityHolder.activity!!
    }

    override fun onResult(result: Any?) {
        if (result is Int) {
            // 음수이면 게시판 선택을 전체 게시판으로 되돌린다.
            if (result < 0) {
                // The cast relies on createView having put the BoardContent at index 0.
                val boardContent = adapter?.items?.get(0) as FeedWriteContents.BoardContent
                boardContent.boardName = ALL_BOARD.boardName
                boardContent.boardId = ALL_BOARD.boardId
                adapter?.notifyDataSetChanged()
            }
            // Runs for every Int, including a negative one after the reset above. It is posted
            // through UiThread when needsPost(context) is true, otherwise invoked directly.
            val task = SelectBoardTask(this, result)
            if (UiThread.needsPost(context)) {
                UiThread.post(FunctionRunnable(task, 1))
            } else {
                task.invoke()
            }
        }
        // The action runs on the calling thread, without posting.
        if (result is DeferredAction) {
            result.action.invoke()
        }
    }

    override fun getAnchorViewUsingByKeyboardDetector(): View {
        return rv
    }

    override fun getTagName(): String {
        return "FeedWriteFragment"
    }

    override fun onDetachCompleted() {
        adapter?.unregisterAdapterDataObserver(dataChangedObserver)

        // 리사이클러 뷰의 모든 ViewHolder에 등록된 TextWatcher를 해제한다.
        val rvCnt = rv.childCount
        for (i in 0 until rvCnt) {
            // The cast assumes every attached child holder is a FeedWriteBaseViewHolder. Only
            // children currently attached to rv are visited.
            val holder = rv.getChildViewHolder(rv.getChildAt(i)) as FeedWriteBaseViewHolder
            holder.editText?.removeTextChangedListener(holder.textWatcher)
        }
    }

    override fun onPause() {}

    // 글쓰기 화면 진입 이벤트를 기록한다.
    override fun onResume() {
        val scene = Scene.WRITE
        val extras = HashMap<String, Any?>()
        val event = LogEvent()
        val params = event.params
        params["action_id"] = "scene_enter"
        params["scene_id"] = scene.sceneId
        params["classifier"] = scene.classifier
        event.extras.putAll(extras)
        event.send(2)
    }

    /**
     * Returns true at the first title or body with non-empty text, or photo with a non-empty URI
     * string. A missing adapter, or only a board row, gives false. Example: [board, title "", body
     * "hi"] returns true at the body.
     */
    fun hasContent(): Boolean {
        val items = adapter?.items
        if (items != null) {
            for (content in items) {
                if (content is FeedWriteContents.TitleContent) {
                    if (!content.text.isNullOrEmpty()) {
                        return true
                    }
                } else if (content is TextContent) {
                    if (!content.text.isNullOrEmpty()) {
                        return true
                    }
                } else if (content is PhotoUriContent) {
                    if (content.photoUri != null && content.photoUri.toString().isNotEmpty()) {
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val intentFilter = IntentFilter("navergame.sdk.posting.event")
        // On API 26 and later registration goes through ReceiverCompat.register; older versions
        // call registerReceiver directly.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            ReceiverCompat.register(
                parentActivity,
                postingReceiver,
                intentFilter
            )
        } else {
            parentActivity.registerReceiver(postingReceiver, intentFilter)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        parentActivity.unregisterReceiver(postingReceiver)
    }
}
