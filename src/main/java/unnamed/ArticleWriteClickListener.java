/*
 * Handles a click by first logging a click event for the ARTICLE_LIST_WRITE scene with the current
 * lounge id and the fragment's board id, then passing an ArticleWriteAction for the fragment to
 * LoginUtils.requireLogin.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class ArticleWriteClickListener implements View.OnClickListener {
    public final FeedListFragment fragment;

    public ArticleWriteClickListener(FeedListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        FeedListFragment feedListFragment = this.fragment;
        int boardId = feedListFragment.boardId;
        Map<Object, Object> map = new HashMap<>();
        map.put("lounge_id", AppContextHolder.logger.getLounge().id);
        map.put("board_id", Integer.valueOf(boardId));
        BoardListScene boardListScene = BoardListScene.ARTICLE_LIST_WRITE;
        boardListScene.getClass();
        EventLogger eventLogger = new EventLogger();
        eventLogger.params.put("action_id", "click");
        Map<Object, Object> params = eventLogger.params;
        String sceneId = boardListScene.id;
        params.put("scene_id", sceneId);
        eventLogger.params.put("classifier", "sdk_article_list_write");
        // Lounge and board ids go into extras, kept apart from the action, scene and classifier
        // params.
        eventLogger.extras.putAll(map);
        eventLogger.flush(2);
        Context context = feedListFragment.getContext();
        // Throws NullPointerException here if the fragment has no context, so requireLogin never
        // gets null; the event has already been flushed by then.
        context.getClass();
        LoginUtils.requireLogin(context, new ArticleWriteAction(feedListFragment));
    }
}
