/*
 * Holds an upload task's status, current step position and ordered step list, and copies them to
 * and from a Parcel in the same order.
 */
package app.feed.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import unnamed.UploadState;
import unnamed.UploadTaskCreator;

public class UploadTask implements Parcelable {
    public UploadState state;
    public int stepIndex;
    public ArrayList steps;

    public static final Parcelable.Creator<UploadTask> CREATOR = new UploadTaskCreator();

    public UploadTask() {
        this.state = UploadState.READY;
        this.steps = new ArrayList();
        // -1 points before the first step, which is index 0.
        this.stepIndex = -1;
    }

    public UploadTask(Parcel parcel) {
        // The read order must mirror writeToParcel: state, then index, then steps.
        this.state = (UploadState) parcel.readSerializable();
        this.stepIndex = parcel.readInt();
        this.steps = (ArrayList) parcel.readSerializable();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeSerializable(this.state);
        parcel.writeInt(this.stepIndex);
        parcel.writeSerializable(this.steps);
    }
}
