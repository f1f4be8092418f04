/*
 * Describes a feed post upload as a parcelable task that runs a photo-upload step and then an
 * API-call step, tracked by the base class's state, step index and step list. The write parameters
 * supply the image URL, which getContents turns into at most one photo content on first call and
 * then caches. The caption, attempt count, image quality and response travel with the task across
 * a Parcel.
 */
package app.feed.upload;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam;
import com.navercorp.nng.android.sdk.api.entity.community.FeedWriteResponse;
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.ApiCallStep;
import unnamed.FeedUploadTaskCreator;
import unnamed.PhotoUploadStep;
import unnamed.PhotoWriteState;
import unnamed.UploadState;

public final class FeedUploadTask extends UploadTask implements PhotoWriteState, PhotoUploadStep, ApiCallStep {
    public String caption;
    public final FeedSimpleWriteParam writeParam;
    public FeedWriteResponse writeResponse;

    public int attempts;
    public int imageQuality = 75;
    public HashMap photoCache = null;

    public static final Parcelable.Creator<FeedUploadTask> CREATOR = new FeedUploadTaskCreator();

    /**
     * The implicit super() sets READY and index -1 first; the step list is then replaced so
     * PHOTO_UPLOAD runs before API_CALL.
     */
    public FeedUploadTask(final FeedSimpleWriteParam writeParam) {
        this.writeParam = writeParam;
        ArrayList steps = new ArrayList();
        steps.add(UploadState.PHOTO_UPLOAD);
        steps.add(UploadState.API_CALL);
        this.steps = steps;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; photoCache is not written,
     * so getContents rebuilds it after unparceling.
     */
    public FeedUploadTask(final Parcel parcel) {
        super(parcel);
        this.caption = parcel.readString();
        this.writeParam = parcel.readParcelable(FeedSimpleWriteParam.class.getClassLoader());

        this.attempts = parcel.readInt();
        this.imageQuality = parcel.readInt();
        this.writeResponse =
                parcel.readParcelable(FeedWriteResponse.class.getClassLoader());
    }

    // Lazily builds the photo contents keyed by their hash code
    public final HashMap getContents() {
        // A null or empty image URL leaves an empty map, which is still cached.
        if (photoCache == null) {
            photoCache = new HashMap();

            String imageUrl = writeParam.getImageUrl();
            if (imageUrl != null) {
                if (imageUrl.length() != 0) {
                    PhotoUriContent photoContent = new PhotoUriContent(Uri.parse(writeParam.getImageUrl()));
                    this.photoCache.put(String.valueOf(photoContent.hashCode()), photoContent);
                }
            }
        }

        return this.photoCache;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The base fields come first, in UploadTask's order, so super(parcel) reads them back
        // before the subclass fields.
        parcel.writeSerializable(this.state);
        parcel.writeInt(this.stepIndex);
        parcel.writeSerializable(this.steps);
        parcel.writeString(this.caption);
        parcel.writeParcelable(this.writeParam, flags);
        parcel.writeInt(this.attempts);
        parcel.writeInt(this.imageQuality);
        parcel.writeParcelable(this.writeResponse, flags);
    }
}
