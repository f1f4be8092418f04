/*
 * Handles clicks for two screens. classId 0 hides the banner fragment's error view and requests
 * banners again for the session user. Any other value validates the feed post being written and
 * then submits it. Validation walks the adapter's content items: a board must have a positive id,
 * a title item must be non-empty, and at least one body text or photo must be non-empty; otherwise
 * a one-button alert appears on the current activity and nothing is sent. On success the listener
 * logs a click event, copies the items into a write parameter, schedules the progress callback and
 * starts the stepwise upload service with the task.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import content.BoardContent;
import app.feed.content.TextContentItem;
import app.feed.upload.FeedUploadTask;
import app.feed.upload.UploadTask;
import com.navercorp.nng.android.sdk.api.entity.banner.BannerResponse;
import com.navercorp.nng.android.sdk.api.entity.community.Content;
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam;
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent;
import com.navercorp.nng.android.sdk.api.entity.community.TextContent;
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService;
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Shared click listener; classId selects the action (0: reload banners, otherwise: submit a feed post).
public final class ClickActionListener2 implements View.OnClickListener {
    /**
     * onClick casts target without checking, so 0 must be paired with a BannerFragment and every
     * other value with a FeedWriteFragment.
     */
    public final int classId;
    public final BaseSceneFragment target;

    public ClickActionListener2(BaseSceneFragment baseSceneFragment, int i) {
        this.classId = i;
        this.target = baseSceneFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.classId;
        BaseSceneFragment baseSceneFragment = this.target;
        switch (i) {
            case 0:
                BannerFragment bannerFragment = (BannerFragment) baseSceneFragment;
                View errorContainer = bannerFragment.getErrorContainer();
                if (errorContainer != null) {
                    // 8 is View.GONE, so the error view is hidden before the retry starts.
                    errorContainer.setVisibility(8);
                }
                UserSession userSession = UserInfo.session;
                userSession.getClass();
                ApiClient.initializer.initialize();
                // The banner request is keyed by the session user's id. Success goes to
                // BannerResponseCallback with the fragment and the current activity, and failure
                // goes to ErrorCallback variant 1.
                ApiCall<BannerResponse> banners = ((NNGBannerService.ApiService) ApiClient.createRetrofitService(NNGBannerService.INSTANCE)).getBanners(userSession.getInfo().id);
                Activity activity = ActivityHolder.current;
                banners.call(new BannerResponseCallback(bannerFragment, activity), new ErrorCallback(bannerFragment, 1));
                return;
            default:
                final FeedWriteFragment feedWriteFragment = (FeedWriteFragment) baseSceneFragment;
                // The keyboard is closed through the done button's window token before any alert
                // or upload step runs.
                InputMethodManager inputMethodManager = (InputMethodManager) feedWriteFragment.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(feedWriteFragment.getDoneTv().getWindowToken(), 0);
                }
                FeedWriteAdapter adapter = feedWriteFragment.adapter;
                List<Content> items = adapter == null ? null : (List<Content>) adapter.items;
                // Becomes true once any body text or photo is non-empty, because a post needs at
                // least one of them.
                boolean hasBody = false;
                // Checks run in item order, so whichever board or title problem appears first in
                // the list is the one reported.
                for (Content content : items) {
                    if (content instanceof BoardContent) {
                        // A board id of zero or less means no board was picked; the alert asks the
                        // user to select a board, and the click ends without posting.
                        if (((BoardContent) content).boardId <= 0) {
                            Activity current = ActivityHolder.current;
                            // With no current activity there is nowhere to show the alert, so the
                            // click ends silently.
                            if (current != null) {
                                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(current);
                                alertDialogBuilder.title = null;
                                alertDialogBuilder.message = "게시판을 선택해 주세요.";
                                // Only a positive button label is given, taken from an app string
                                // resource.
                                alertDialogBuilder.positiveText = alertDialogBuilder.activity.getResources().getString(2131821151);
                                alertDialogBuilder.negativeText = null;
                                alertDialogBuilder.build().show();
                                return;
                            }
                            return;
                        }
                    } else if (content instanceof TextContentItem) {
                        String text = ((TextContentItem) content).getText();
                        // A null or empty title stops the submit with an alert asking the user to
                        // enter a title.
                        if (text == null || text.length() == 0) {
                            Activity current2 = ActivityHolder.current;
                            if (current2 != null) {
                                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(current2);
                                alertDialogBuilder2.title = null;
                                alertDialogBuilder2.message = "제목을 입력해 주세요.";
                                alertDialogBuilder2.positiveText = alertDialogBuilder2.activity.getResources().getString(2131821151);
                                alertDialogBuilder2.negativeText = null;
                                alertDialogBuilder2.build().show();
                                return;
                            }
                            return;
                        }
                    } else if (content instanceof TextContent) {
                        String text2 = ((TextContent) content).getText();
                        if (text2 == null || text2.length() == 0) {
                            // Empty body text is not rejected; it just does not count toward
                            // hasBody.
                            continue;
                        }
                        hasBody = true;
                    } else {
                        // Items of any other type are ignored by validation.
                        if (!(content instanceof PhotoUriContent)) {
                            continue;
                        }
                        PhotoUriContent photoUriContent = (PhotoUriContent) content;
                        // A photo counts only if its URI is set and its string form is non-empty.
                        if (photoUriContent.getPhotoUri() == null || String.valueOf(photoUriContent.getPhotoUri()).length() == 0) {
                            continue;
                        }
                        hasBody = true;
                    }
                }
                // Reached only after every board and title check passed; with no non-empty text or
                // photo, the alert asks for the body.
                if (!hasBody) {
                    Activity current3 = ActivityHolder.current;
                    if (current3 != null) {
                        AlertDialogBuilder alertDialogBuilder3 = new AlertDialogBuilder(current3);
                        alertDialogBuilder3.title = null;
                        alertDialogBuilder3.message = "본문을 입력해 주세요";
                        alertDialogBuilder3.positiveText = alertDialogBuilder3.activity.getResources().getString(2131821151);
                        alertDialogBuilder3.negativeText = null;
                        alertDialogBuilder3.build().show();
                        return;
                    }
                    return;
                }
                // The click event carries the action, the write-post scene id and a fixed
                // classifier, with empty extras, and is sent with flush(2).
                BoardListScene boardListScene = BoardListScene.WRITE_POST;
                UserInfo.session.getClass();
                EventLogger eventLogger = new EventLogger();
                Map<String, Object> map = eventLogger.params;
                map.put("action_id", "click");
                map.put("scene_id", boardListScene.sceneId);
                map.put("classifier", "sdk_write_post");
                eventLogger.extras.putAll(new HashMap());
                eventLogger.flush(2);
                // Created with default values; the second pass over the items fills it in.
                FeedSimpleWriteParam feedSimpleWriteParam = new FeedSimpleWriteParam(0, null, null, null, 0, 0, 0L, null, null, 511, null);
                FeedWriteAdapter adapter2 = feedWriteFragment.adapter;
                List<Content> items2 = adapter2 == null ? null : (List<Content>) adapter2.items;
                // The second pass copies the validated values; if several items share a type, the
                // last one wins because each setter overwrites.
                for (Content content2 : items2) {
                    if (content2 instanceof BoardContent) {
                        feedSimpleWriteParam.setBoardId(((BoardContent) content2).boardId);
                    } else if (content2 instanceof TextContentItem) {
                        feedSimpleWriteParam.setTitle(((TextContentItem) content2).getText());
                    } else if (content2 instanceof TextContent) {
                        feedSimpleWriteParam.setText(((TextContent) content2).getText());
                    } else if (content2 instanceof PhotoUriContent) {
                        PhotoUriContent photoUriContent2 = (PhotoUriContent) content2;
                        // A null photo URI leaves the image URL at its default.
                        if (photoUriContent2.getPhotoUri() != null) {
                            feedSimpleWriteParam.setImageUrl(String.valueOf(photoUriContent2.getPhotoUri()));
                        }
                    }
                }
                UploadTask feedUploadTask = new FeedUploadTask(feedSimpleWriteParam);
                // The step index comes from the clock: milliseconds times ten, truncated to int
                // and passed through Math.abs.
                feedUploadTask.stepIndex = Math.abs((int) (System.currentTimeMillis() * 10));
                TagLogger tagLogger = ProgressHelper.logger;
                Activity parentActivity = feedWriteFragment.getParentActivity();
                TaskCallback taskCallback = new TaskCallback(1, feedWriteFragment, feedUploadTask);
                parentActivity.getClass();
                ProgressHelper.pending = true;
                // Sets the pending flag, then posts a DelayedTask for the parent activity after
                // 300 ms, carrying the callback that ties the fragment to this upload task.
                ProgressHelper.handler.postDelayed(new DelayedTask(parentActivity, false, taskCallback), 300L);
                Context context = ActivityHolder.current;
                // The task starts at the photo-upload step and goes to the service as an Intent
                // extra, together with posting action 0.
                feedUploadTask.stepType = StepType.PHOTO_UPLOAD;
                Intent intent = new Intent(context, NNGStepwiseTaskService.class);
                intent.putExtra("PARAM_STEP_DATA", feedUploadTask);
                intent.putExtra("PARAM_POSTING_SERVICE_ACTION", 0);
                // The current activity, not the fragment, is the context that starts the service.
                context.startService(intent);
                return;
        }
    }
}
