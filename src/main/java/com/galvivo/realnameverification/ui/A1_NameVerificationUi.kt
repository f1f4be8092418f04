/*
 * Runs an identity-verification screen with a name field, an ID-number field, a consent checkbox,
 * an error label and a loading overlay. Text watchers and the checkbox handlers update boolean
 * flags and call refresh. refresh redraws every widget from those flags on the UI thread and sets
 * isActive. onActive starts loading and hands the entered name and ID to the listener. setError
 * ends loading and shows a message. onClose saves the field text, and the next onCreate puts it
 * back once.
 */
package com.galvivo.realnameverification.ui

import target.GifImageViewTarget
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.galvivo.core.Logger
import com.galvivo.realnameverification.R
import com.galvivo.realnameverification.databinding.HiveRealNameVerificationA1NameVerificationBinding
import com.galvivo.realnameverification.ui.model.OnBaseButtonListener
import com.galvivo.realnameverification.ui.model.OnNameVerificationListener
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.effect.setVisibleEffect

/**
 * 본인인증 화면 [A1]
 */
internal class A1_NameVerificationUi(
    parentActivity: Activity
) : BaseRealNameVerificationUi(parentActivity) {

    // Widgets
    private lateinit var binding: HiveRealNameVerificationA1NameVerificationBinding

    // Controller
    private var recentName: String? = null
    /**
     * Together with recentName, holds the text captured in onClose; onCreate writes each value
     * back into its field once and then clears it.
     */
    private var recentIdNo: String? = null
    private var isInputNameNotEmpty: Boolean = false
    /**
     * True only when the ID field holds exactly 18 characters, not merely when it is non-blank.
     */
    private var isInputIdNoNotEmpty: Boolean = false
    private var isChecked: Boolean = false
    /**
     * Set by onActive and cleared only by setError; while it is true the loading overlay shows and
     * isActive stays false.
     */
    private var isLoading: Boolean = false
    private var errorMessage: String? = null

    /**
     * Clears any earlier error and starts loading. It reads both fields into a Bundle under the
     * keys "name" and "idNo" before refresh and the posted callback run.
     */
    override fun onActive() {
        isLoading = true
        errorMessage = null

        val name = binding.hiveRealNameVerificationButtonInputName.text.toString()
        val idNo = binding.hiveRealNameVerificationButtonInputIdNo.text.toString()
        val bundle = Bundle().also {
            it.putString("name", name)
            it.putString("idNo", idNo)
        }

        refresh()

        // Posting delays the callback until the current event finishes. The listener is read when
        // the post runs, so a listener cleared in between receives nothing.
        Handler(Looper.getMainLooper()).post {
            val activeListener = listener ?: return@post
            activeListener.onActive(bundle)
        }
    }

    /**
     * 고객센터 문의하기 이벤트
     */
    private fun onContactCustomerSupport() {
        Handler(Looper.getMainLooper()).post {
            val refListener = listener
            // Only an OnNameVerificationListener gets this event; null or a plain
            // OnBaseButtonListener is ignored.
            if (refListener !is OnNameVerificationListener) return@post
            refListener.onContactCustomerSupport()
        }
    }

    fun show(listener: OnNameVerificationListener?) {
        super.show(listener)
    }

    /**
     * The empty override means that showing the screen with a plain OnBaseButtonListener does
     * nothing. Only the typed overload above reaches the base show.
     */
    override fun show(listener: OnBaseButtonListener?) { }

    override fun onSetContentView(activity: Activity, layoutResId: Int?) {
        binding = HiveRealNameVerificationA1NameVerificationBinding.inflate(activity.layoutInflater)
        activity.setContentView(binding.root)
    }

    override fun onClose() {
        // Saved before the base close so a later onCreate can refill the fields.
        recentName = binding.hiveRealNameVerificationButtonInputName.text.toString()
        recentIdNo = binding.hiveRealNameVerificationButtonInputIdNo.text.toString()
        super.onClose()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        binding.hiveRealNameVerificationContactCustomerSupport.setVisibleEffect(1.0f, 0.8f) {
            Logger.d("[RealNameVerification] $tag - customerSupport")
            onContactCustomerSupport()
        }

        // The restored text is set before the watcher is attached, so restoring it does not call
        // refresh.
        binding.hiveRealNameVerificationButtonInputName.also { textView ->
            recentName?.let { name ->
                textView.setText(name)
                recentName = null
            }
            textView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) { }
                override fun afterTextChanged(editable: Editable?) {
                    val isNotEmpty = editable?.isNotBlank() == true
                    // Refreshes only when validity changes. For example, typing a second letter
                    // leaves the flag true and skips refresh.
                    if (isInputNameNotEmpty == isNotEmpty) return
                    isInputNameNotEmpty = isNotEmpty
                    refresh()
                }
            })
        }
        binding.hiveRealNameVerificationButtonInputIdNo.also { textView ->
            recentIdNo?.let { idNo ->
                textView.setText(idNo)
                recentIdNo = null
            }
            textView.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(cs: CharSequence?, start: Int, count: Int, after: Int) { }
                override fun onTextChanged(cs: CharSequence?, start: Int, before: Int, count: Int) { }
                override fun afterTextChanged(editable: Editable?) {
                    // 신분증 번호는 18자리만 유효하다.
                    val isNotEmpty = (editable?.isNotBlank() == true && editable.length == 18)
                    if (isInputIdNoNotEmpty == isNotEmpty) return
                    isInputIdNoNotEmpty = isNotEmpty
                    refresh()
                }
            })
        }

        binding.hiveRealNameVerificationErrorMessage.visibility = View.GONE

        binding.hiveRealNameVerificationSubTitle.setOnClickListener {
            Logger.d("[RealNameVerification] $tag - checkButton()")
            // Toggled both here and by the checkbox below, so tapping the subtitle has the same
            // effect as tapping the box.
            isChecked = !isChecked
            refresh()
        }
        binding.hiveRealNameVerificationBtnCheck.also {
            it.setTouchEffect {
                Logger.d("[RealNameVerification] $tag - checkButton()")
                isChecked = !isChecked
                refresh()
            }
        }

        binding.hiveRealNameVerificationLoading.visibility = View.GONE
        binding.hiveRealNameVerificationLoadingLayout.visibility = View.GONE
        val imageView = binding.hiveRealNameVerificationLoading
        // The animated loading image is loaded once here; it stays hidden until refresh sees
        // isLoading set.
        Glide.with(activity).load(R.drawable.hive_gif_loading).into(GifImageViewTarget(imageView))

        refresh()
    }

    override fun refresh() {
        if (isShowing) {
            val mActivity = launchActivity
            if (mActivity != null) {
                // runOnUiThread lets refresh be called from setError or onActive on any thread
                // while the widgets are changed on the UI thread.
                mActivity.runOnUiThread {
                    if (errorMessage.isNullOrBlank()) {
                        binding.hiveRealNameVerificationErrorMessage.visibility = View.GONE
                    } else {
                        binding.hiveRealNameVerificationErrorMessage.text = errorMessage
                        binding.hiveRealNameVerificationErrorMessage.visibility = View.VISIBLE
                    }

                    if (isChecked) {
                        TypedValue().also {
                            // The checked and unchecked icons come from theme attributes, so the
                            // active theme decides which drawable appears.
                            mActivity.theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonCheckOn, it, true)
                            val drawable = ContextCompat.getDrawable(mActivity, it.resourceId)
                            binding.hiveRealNameVerificationBtnCheck.setImageDrawable(drawable)
                        }
                    } else {
                        TypedValue().also {
                            mActivity.theme.resolveAttribute(R.attr.hiveRealNameVerificationButtonCheckOff, it, true)
                            val drawable = ContextCompat.getDrawable(mActivity, it.resourceId)
                            binding.hiveRealNameVerificationBtnCheck.setImageDrawable(drawable)
                        }
                    }

                    // This block hides the loading views when idle and shows them while loading.
                    if (!isLoading) {
                        binding.hiveRealNameVerificationLoading.visibility = View.GONE
                        binding.hiveRealNameVerificationLoadingLayout.visibility = View.GONE
                    } else {
                        binding.hiveRealNameVerificationLoading.visibility = View.VISIBLE
                        binding.hiveRealNameVerificationLoadingLayout.visibility = View.VISIBLE
                    }

                    // For example, a filled name, an 18-character ID and a checked box with no
                    // loading make isActive true; any one failing makes it false.
                    isActive = isInputNameNotEmpty && isInputIdNoNotEmpty && isChecked && !isLoading

                    // The base refresh runs here after isActive is updated, on the UI thread.
                    super.refresh()
                }
            }
        } else {
            Logger.d("[RealNameVerification] $tag - refresh, is not showing")
        }
        // Reached whether or not the screen is showing. When the UI block was posted, this call
        // may run before the one inside it.
        super.refresh()
    }

    fun setError(
        message: String,
        errorCode: Int
    ) {
        isLoading = false
        // A blank message falls back to a string resource with %s replaced by the code; for
        // example, code 500 puts "500" in the text. With no launch activity the message is null
        // and the label stays hidden.
        this.errorMessage = if (message.isNotBlank()) {
            message
        } else {
            launchActivity?.getString(R.string.hive_real_name_verification_393)?.replace("%s", errorCode.toString())
        }
        refresh()
    }
}
