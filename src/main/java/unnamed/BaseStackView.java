/*
 * Provides a FrameLayout base whose subclasses build their content when the view is attached to a
 * window. On attach it marks itself attached and runs onAttachSetup. It then calls createView, and
 * only when that returns a view does it register a keyboard anchor and call onAttachCompleted. Any
 * pendingResult is then handed to restorePendingResult once. On detach it runs the two detach
 * hooks and clears parentView and arguments. Saved state is wrapped in a Bundle under
 * "bundle_super", so the superclass state survives a save and restore.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

public abstract class BaseStackView extends FrameLayout {
	public final TagLogger logger = new TagLogger("BaseStackView");
	/**
	 * Set in onAttachedToWindow and cleared in onDetachedFromWindow; isAttachedToWindow and
	 * onMeasure read this flag rather than the platform's own state.
	 */
	public boolean attached;
	public Bundle arguments;
	/**
	 * Held until the next attach, then passed to restorePendingResult and set back to null so it
	 * is delivered only once.
	 */
	public Object pendingResult;
	public ViewGroup parentView;
	public BannerPagerCallback viewPagerCallback;
	public KeyboardDetectorPopup keyboardDetector;
	public AnchorViewListener anchorListener;

	/**
	 * Bundle from the last save or restore, or one set directly; onAttachedToWindow passes it to
	 * attachAnchor.
	 */
	public Bundle savedInstanceState;

	public BaseStackView(Context context) {
		super(context);
	}

	public BaseStackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns null here, so attachAnchor registers nothing unless a subclass returns an anchor
	 * view.
	 */
	public View getAnchorViewUsingByKeyboardDetector() {
		return null;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		attached = true;

		onAttachSetup();
		// createView may return null; then no anchor is registered and onAttachCompleted is
		// skipped, but a pending result is still restored.
		View mainView = createView(LayoutInflater.from(getContext()));
		if (mainView != null) {
			attachAnchor(mainView, getSavedInstanceState());
			onAttachCompleted();
		}
		if (pendingResult != null) {
			restorePendingResult(pendingResult);
			pendingResult = null;
		}

	}

	@Override
	public void onDetachedFromWindow() {
		attached = false;

		onDetachStarted();
		onDetachCompleted();
		// The detach hooks run before these fields are cleared, so they can still read parentView
		// and arguments.
		parentView = null;
		arguments = null;
		super.onDetachedFromWindow();
	}

	@Override
	public final boolean isAttachedToWindow() {
		return attached;
	}

	// Skips measuring while the view is detached, keeping the last measured size.
	@Override
	public final void onMeasure(int widthSpec, int heightSpec) {
		if (isAttachedToWindow()) {
			super.onMeasure(widthSpec, heightSpec);
		} else {
			setMeasuredDimension(getMeasuredWidthAndState(), getMeasuredHeightAndState());
		}
	}

	public void attachAnchor(View view, Bundle savedInstanceState) {
		View anchor = getAnchorViewUsingByKeyboardDetector();
		if (anchor != null && keyboardDetector != null) {
			// The detector gets only a weak reference to the listener; anchorListener keeps it alive
			// as long as this view.
			keyboardDetector.listeners.add(new WeakReference(anchorListener = new AnchorViewListener(anchor, this)));
		}
	}

	@Override
	public final void onRestoreInstanceState(Parcelable state) {
		// Only a Bundle carries the wrapped superclass state; a Bundle without "bundle_super", or
		// any other Parcelable, goes to the superclass unchanged.
		if (state instanceof Bundle) {
			savedInstanceState = (Bundle) state;
			Parcelable superState = savedInstanceState.getParcelable("bundle_super");
			if (superState != null) {
				super.onRestoreInstanceState(superState);
			} else {
				super.onRestoreInstanceState(state);
			}
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Nullable
	@Override
	public final Parcelable onSaveInstanceState() {
		savedInstanceState = new Bundle();
		Parcelable superState = super.onSaveInstanceState();
		savedInstanceState.putParcelable("bundle_super", superState);
		return savedInstanceState;
	}

	/**
	 * Walks down the chain of focused children starting at this view and returns the first one
	 * that is itself focused. Returns null when the chain reaches a non-group view or a group with
	 * no focused child.
	 */
	public final View getDeepestFocusedChild() {
		View child = this;
		while (child != null) {
			if (child.isFocused()) {
				return child;
			}
			if (child instanceof ViewGroup) {
				child = ((ViewGroup) child).getFocusedChild();
			} else {
				child = null;
			}
		}
		return null;
	}

	public String getTagName() {
		return AlarmKeys.concat(hashCode(), "Stack_");
	}

	public abstract void restorePendingResult(Object pendingResult);

	public abstract View createView(LayoutInflater inflater);

	public abstract void onAttachSetup();

	public abstract void onStart();

	public abstract void onStop();

	public boolean isKeyboardAware() {
		return false;
	}

	public void onAttachCompleted() {

	}

	public void onDetachStarted() {

	}

	public void onDetachCompleted() {

	}

	//getter setter

	@Nullable
	public final Bundle getArguments() {
		return arguments;
	}

	public final void setArguments(Bundle arguments) {
		this.arguments = arguments;
	}

	public final ViewGroup getParentView() {
		return parentView;
	}

	public final void setParentView(ViewGroup parentView) {
		this.parentView = parentView;
	}

	@Nullable
	public final BannerPagerCallback getViewPagerCallback() {
		return viewPagerCallback;
	}

	public final void setViewPagerCallback(@Nullable BannerPagerCallback viewPagerCallback) {
		this.viewPagerCallback = viewPagerCallback;
	}

	public final void setKeyboardDetector(KeyboardDetectorPopup keyboardDetector) {
		this.keyboardDetector = keyboardDetector;
	}

	public final Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	public final void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

}
