/*
 * Shows a pull-to-refresh article list for one board, with a clickable title area, a write button
 * and an error panel with retry. createView looks up the views and must run before attachAnchor,
 * which attaches the adapter, refresh listener and layout manager to them. Board changes arrive
 * through onBoardSelected or restorePendingResult. loadArticles pages through the articles with
 * nextPage and picks the authenticated or anonymous endpoint from the stored credentials. Results
 * come back through callback objects built with this view.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.navercorp.nng.android.sdk.api.entity.community.ALL_BOARD
import com.navercorp.nng.android.sdk.api.entity.community.ALL_BOARD_INFO
import com.navercorp.nng.android.sdk.api.entity.community.BoardInfo
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.navercorp.nng.android.sdk.api.entity.paging.Page
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService
import com.navercorp.nng.android.sdk.ui.custom.CommonApiErrorLayout
import com.navercorp.nng.android.sdk.ui.custom.QuickHeaderView
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

internal class FeedListFragment
      (context : Context) : BaseStackView(context) {

    // Every lateinit view here is assigned in createView and read later by attachAnchor, showError
    // and onBoardSelected, so touching them before createView throws.
    lateinit var root: View
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var headerView: QuickHeaderView
    lateinit var writeButton: View
    lateinit var titleView: TextView
    lateinit var titleButton: View
    lateinit var errorContainer: CommonApiErrorLayout
    lateinit var adapter: FeedAdapter
    // Board lists searched by onBoardSelected; while this is null, any positive board id falls
    // through to the all-board fallback.
    var boards: Boards? = null
    var sendSceneEnter: Boolean = false
    // Cursor for the next request; loadArticles moves it back to the first page, and clears
    // pagingFinished, only when needReset is true.
    var nextPage: Page = Page.FIRST_PAGE
    var pagingFinished: Boolean = false
    // Selected board; zero and negatives mean the all-board view, and an id not found among
    // accessible boards is rewritten to 0.
    var boardId: Int = 0
    var currentBoardInfo: BoardInfo? = null
    // Raised when a restored Int board id starts loading, lowered when onBoardSelected falls back
    // to the all board.
    var onBoardLoading: AtomicBoolean = AtomicBoolean()
    lateinit var webViewFileUploader: FileChooser
    var openPage: Boolean = false

    override fun createView(inflater: LayoutInflater): View {
            // With attachToRoot true, inflate returns the parent it attached to, so root is this
            // view itself and the lookups below search this container.
            this.root = inflater.inflate(R.layout.nng_fragment_article_list, this, true)

            swipeRefreshLayout = root.findViewById(R.id.nng_swipeRefreshLayout)
            headerView = root.findViewById(R.id.nng_header_view)
            recyclerView = root.findViewById(R.id.nng_list_view)

            recyclerView.addOnScrollListener(headerView.a)

            writeButton = root.findViewById(R.id.nng_write_button)
            writeButton.setOnClickListener(ArticleWriteClickListener(this@FeedListFragment))

            root.findViewById<View>(R.id.nng_left_title_container).setOnClickListener(TitleClickListener(this@FeedListFragment, 0))
            titleView = root.findViewById(R.id.nng_title_text)

            errorContainer = root.findViewById(R.id.common_error_container)

            //pull to refresh progressbar 위치 보정
            val startOffset = swipeRefreshLayout.progressViewStartOffset
            val endOffset = swipeRefreshLayout.progressViewEndOffset

            // Only the start offset moves, by 15 dp rounded to pixels: at density 2.0 that is (30
            // + 0.5).toInt() = 30 px added; false keeps the indicator unscaled.
            swipeRefreshLayout.setProgressViewOffset(
            false,
            startOffset + (15 * root.context.resources.displayMetrics.density + 0.5f).toInt(),
            endOffset
            )

            val lp = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
            )
            lp.gravity = Gravity.CENTER
            // Applies to this view itself, since root is this, making it fill its parent and
            // center.
            root.layoutParams = lp

            return root
            }

    override fun onAttachSetup() {
            }

    override fun onStart() {
            sendSceneEnter = false
            }

    override fun onStop() {
            // The properties map stays empty, so the event carries no extras.
            val scene = BannerPlacement.ARTICLE_LIST
            val properties = HashMap<String, Any?>()
            val event = LogEvent()
            val params = event.params
            params["action_id"] = "scene_enter"
            params["scene_id"] = scene.sceneId
            params["classifier"] = scene.classifier
            event.extras.putAll(properties)
            event.send(2)
            }

    override fun attachAnchor(view: View, initializeParam: Bundle?) {
            super.attachAnchor(view, initializeParam)

            // Relies on createView having run: swipeRefreshLayout and recyclerView are the views
            // it looked up.
            adapter = FeedAdapter()
            adapter.onItemClickListener = AdapterItemListener(this@FeedListFragment)

            swipeRefreshLayout.setOnRefreshListener(RefreshListener(this@FeedListFragment))

            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter

            webViewFileUploader = FileChooser(ActivityHolder.activity)
            }

    override val tagName: String
            get() = "FeedListFragment"

    override fun restorePendingResult(value: Any?) {
            // An Int is a restored board id, a RefreshResult runs its stored callback, and any
            // other value, null included, is ignored.
            when (value) {
            is Int -> {
            val boardId = value as Int
            // The provider sits in a Ref holder that BoardLoadTask receives.
            val categoryProvider = Ref.ObjectRef<NngCategoryProvider>()
            categoryProvider.element = NngCategoryProvider()

            // The loading flag is raised before the task starts, whether it is posted or run
            // directly.
            onBoardLoading.set(true)
            writeButton.visibility = View.VISIBLE

            val runnable = BoardLoadTask(categoryProvider, this, boardId)
            // Logged-in users get the task posted through LoginChecks inside a RunnableTask;
            // otherwise it runs at once on the calling thread.
            if (LoginChecks.isLoggedIn(context)) {
            LoginChecks.post(RunnableTask(runnable, 0))
            }
            else {
            runnable.invoke()
            }
            }
            is RefreshResult -> value.callback.invoke()
            }
            }

    internal fun loadArticles(boardId: Int, needReset: Boolean) {
            // With needReset false the request continues from the stored nextPage, so repeated
            // calls page forward.
            if (needReset) {
            nextPage = Page.FIRST_PAGE //reset to first page.
            pagingFinished = false
            }

            val graph = NngCategoryProvider()
            val argument = nextPage

            SdkHelpers.EMPTY_CACHE.prepare()
            val service = SdkHelpers.createCoreAdapter(NNGCommunityService) as NNGCommunityService.ApiService

            // The lounge id sent with either request comes from the provider's settings.
            val info = graph.settings.fetchInfo()
            // Without a current activity no call is built, so nothing is requested and no callback
            // runs.
            val call = if (ActivityHolder.activity == null) {
            null
            }
            else {
            val clientId = LoginStore.clientId()
            // Without both a client id and a client secret the state stays NEED_INIT; then an
            // access token gives OK, else a refresh token gives NEED_REFRESH_TOKEN, else
            // NEED_LOGIN. For example, id and secret set with an empty access token and a refresh
            // token gives NEED_REFRESH_TOKEN, which takes the anonymous getArticles call.
            var state = LoginState.NEED_INIT
            if (!clientId.isNullOrEmpty()) {
            val clientSecret = LoginStore.clientSecret()
            if (!clientSecret.isNullOrEmpty()) {
            val accessToken = LoginStore.accessToken()
            val refreshToken = LoginStore.refreshToken()
            state = if (!accessToken.isNullOrEmpty()) LoginState.OK
            else if (!refreshToken.isNullOrEmpty()) LoginState.NEED_REFRESH_TOKEN
            else LoginState.NEED_LOGIN
            }
            }
            // logged-in users get the article list through the authenticated endpoint
            if (LoginState.OK == state) {
            service.getArticlesWithLogin(info.loungeId, boardId, next = argument.next)
            }
            else {
            service.getArticles(info.loungeId, boardId, next = argument.next)
            }
            }
            if (call != null) {
            val castActivity = ActivityHolder.activity
            // Success goes to LoadArticlesCallback with needReset and the activity read at enqueue
            // time; failures go to ErrorCallback.
            call.enqueue(
            LoadArticlesCallback(this@FeedListFragment, needReset, castActivity),
            ErrorCallback(this@FeedListFragment, 0)
            )
            }

            }

    // Puts boardName into the joined-lounge message and shows a confirm dialog whose confirm
    // action runs JoinDialogCallback with onSuccess; with no current activity nothing is shown.
    fun showJoinDialog(boardName: String, onSuccess: () -> Unit) {
            val msg = "%s 라운지에 가입했습니다".format(boardName)

            (ActivityHolder.activity ?: return).let { activity ->
            AbstractJsonEncoder.showConfirmDialog(
            activity,
            null,
            msg,
            R.string.nng_join,
            JoinDialogCallback(this@FeedListFragment, onSuccess),
            R.string.nng_cancel,
            null,
            null,
            null,
            true
            )
            }
            }

    fun showError(isShow: Boolean, message: String?) {
            // Showing the panel first empties the list; hiding it leaves the list as it is.
            if (isShow) {
            adapter.items.clear()
            adapter.notifyDataSetChanged()
            }
            errorContainer.visibility = if (isShow) View.VISIBLE else View.GONE

            // A null message changes only visibility and keeps the earlier text and retry
            // listener.
            message?.let {
            val container: View = errorContainer
            val retryListener = RetryClickListener(this@FeedListFragment)

            container.findViewById<TextView>(2131361986)?.text = message
            container.findViewById<View>(2131361985)?.setOnClickListener(retryListener)
            }
            }

    fun onBoardSelected(boardId: Int, isLoggedIn: Boolean) {
            // The click is logged before the id is checked, so invalid ids are logged too.
            val properties = hashMapOf<String, Any?>(
            "lounge_id" to AppContextHolder.logger.lounge().loungeId,
            "board_id" to boardId
            )

            val scene = BoardListScene.BOARD_LIST_SELECT
            val event = LogEvent()
            val params = event.params
            params["action_id"] = "click"
            params["scene_id"] = scene.sceneId
            params["classifier"] = "sdk_board_list_item"
            event.extras.putAll(properties)
            event.send(2)

            val boardLoadCallback = BoardLoadLambda(this@FeedListFragment)

            // Stored before the id is checked; the fallback below overwrites it with 0.
            this.boardId = boardId

            // Zero or negative ids load the all-board view at once, with member access true.
            if (boardId <= 0) {
            boardLoadCallback.invoke(
            ALL_BOARD.boardName,
            ALL_BOARD_INFO,
            true
            )
            }
            else {
            // True when the id appears among the writable boards; it is passed on as the member
            // access flag.
            val memberAccess = Ref.BooleanRef()

            boards?.writableBoardViews?.forEach { writable ->
            if (writable.board?.boardId == boardId) {
            memberAccess.element = true
            }
            }

            // Only the first accessible board with a matching id is used, since each path returns
            // after handling it.
            boards?.accessibleBoardViews?.let { accessibleBoardViews ->
            for (accessible in accessibleBoardViews) {
            if (accessible.board?.boardId != boardId) {
            continue
            }

            // 라운지 가입 여부 체크
            if (accessible.board!!.memberAccessBoard == true) {
            // Member-only boards go through LoginUtils.requireLogin with BoardAccessCallback; with
            // no activity the method returns with no board change and no fallback.
            val activity = ActivityHolder.activity ?: return
            LoginUtils.requireLogin(
            activity,
            BoardAccessCallback(
            boardLoadCallback,
            accessible,
            memberAccess,
            isLoggedIn,
            this@FeedListFragment
            )
            )
            return
            }

            // Other matching boards load right away with their own name and the writable flag.
            boardLoadCallback.invoke(
            accessible.board!!.boardName,
            accessible.board!!,
            memberAccess.element
            )
            return
            }
            }

            // Reached when boards is null or no accessible board matches: resets to the all board,
            // lowers the loading flag, shows a toast and reloads from the first page.
            this.boardId = 0
            titleView.text = ALL_BOARD.boardName
            currentBoardInfo = ALL_BOARD_INFO
            onBoardLoading.set(false)

            Toaster.show("잘못된 게시판 아이디 값입니다.")

            loadArticles(this.boardId, true)
            }
            }
}
