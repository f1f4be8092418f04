/*
 * Builds and launches an Android share sheet for text, a URL and local image files, and reports
 * the outcome through a two-string callback whose first value is "success" or "fail". One shared
 * instance collects settings through chainable setters, and share() reads them to pick the intent.
 * With several files it uses ACTION_SEND_MULTIPLE, with one file ACTION_SEND carrying one image
 * stream, and with no files a plain-text ACTION_SEND. Settings, the file list and the callback
 * stay set after share() and are cleared only by reset(), so each new share should start with
 * reset(). Files are exposed through a FileProvider whose authority is the app's package name plus
 * ".fileprovider".
 */
package com.veldevik.os

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.veldevik.HbrwSDK
import java.io.File

class HbrwNativeShare
{
    companion object
    {
        @Volatile
        private var instance: HbrwNativeShare? = null

        // Double-checked locking: the volatile read skips the lock once the instance exists, and
        // the second check inside synchronized stops two racing threads from each creating one.
        fun getInstance(): HbrwNativeShare
        {
            return instance ?: synchronized(this) {
                instance ?: HbrwNativeShare().also { instance = it }
            }
        }
    }

    private var url: String? = null
    private var subject: String? = null
    private var text: String? = null
    // Paths accumulate across calls, and duplicates are kept, so each one becomes its own stream
    // entry.
    private val files = ArrayList<String>()
    // Receives (status, detail), and every exit of share() reports through it; when it is unset,
    // outcomes are simply dropped.
    private var mOnResult: ((String, String) -> Unit)? = null

    fun addFile(path: String): HbrwNativeShare
    {
        this.files.add(path)
        return this
    }

    // Also drops the callback, so setCallback must be called again after a reset.
    fun reset(): HbrwNativeShare
    {
        this.text = null
        this.url = null
        this.subject = null
        this.files.clear()
        this.mOnResult = null
        return this
    }

    fun setCallback(callback: (String, String) -> Unit): HbrwNativeShare
    {
        this.mOnResult = callback
        return this
    }

    fun setSubject(subject: String): HbrwNativeShare
    {
        this.subject = subject
        return this
    }

    fun setText(text: String): HbrwNativeShare
    {
        this.text = text
        return this
    }

    fun setUrl(url: String): HbrwNativeShare
    {
        this.url = url
        return this
    }

    fun share()
    {
        val activity = HbrwSDK.getInstance()?.mainActivity
        if (activity == null)
        {
            mOnResult?.invoke("fail", "mainActivity is null")
            return
        }

        try
        {
            val intent: Intent = if (this.files.isNotEmpty())
            {
                if (this.files.size > 1)
                {
                    Intent(Intent.ACTION_SEND_MULTIPLE).apply {
                        // The MIME type is fixed to images whatever the files actually contain.
                        type = "image/*"
                        val uris = ArrayList<Uri>()
                        for (file in files)
                        {
                            val imageFile = File(file)
                            // Every path must exist: the first missing one reports "fail" with
                            // that path.
                            if (imageFile.exists())
                            {
                                // getUriForFile throws when the file lies outside the provider's
                                // configured paths; that exception reaches the catch below and is
                                // reported as "fail".
                                val uri = FileProvider.getUriForFile(
                                    activity,
                                    activity.packageName + ".fileprovider",
                                    imageFile
                                )
                                uris.add(uri)
                            }
                            else
                            {
                                mOnResult?.invoke("fail", "file not found: $file")
                                // Because apply is inline, this return leaves share() itself, so
                                // no intent is launched and the URIs gathered so far are
                                // discarded.
                                return
                            }
                        }
                        putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                    }
                }
                else
                {
                    val imageFile = File(this.files[0])
                    if (!imageFile.exists())
                    {
                        mOnResult?.invoke("fail", "file not found: ${this.files[0]}")
                        return
                    }

                    Intent(Intent.ACTION_SEND).apply {
                        type = "image/*"
                        val uri = FileProvider.getUriForFile(
                            activity,
                            activity.packageName + ".fileprovider",
                            imageFile
                        )
                        putExtra(Intent.EXTRA_STREAM, uri)
                    }
                }
            }
            else
            {
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                }
            }

            // Both branches build the same text. EXTRA_TEXT is set only when text or url is
            // non-empty, and the non-empty ones are joined with a newline: text "Hi" and url "u"
            // give "Hi\nu", url alone gives "u", and neither leaves the extra unset.
            if (this.text.isNullOrEmpty())
            {
                if (!this.url.isNullOrEmpty())
                {
                    intent.putExtra(Intent.EXTRA_TEXT, listOf(this.text, this.url).filterNot { it.isNullOrEmpty() }.joinToString("\n"))
                }
            }
            else
            {
                intent.putExtra(Intent.EXTRA_TEXT, listOf(this.text, this.url).filterNot { it.isNullOrEmpty() }.joinToString("\n"))
            }

            // An empty subject is still added; only null skips it.
            if (this.subject != null)
            {
                intent.putExtra(Intent.EXTRA_SUBJECT, this.subject)
            }

            // A null title lets the system use its default chooser heading.
            val chooser = Intent.createChooser(intent, null)
            // If the SDK instance is null, nothing launches and the callback is never invoked.
            HbrwSDK.getInstance()?.launchIntentForResult(chooser)
            { resultCode, _ ->
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        mOnResult?.invoke("success", "shared")
                    }
                    // Dismissing the chooser is reported the same way as a completed share.
                    Activity.RESULT_CANCELED -> {
                        mOnResult?.invoke("success", "shared")
                    }
                    else -> {
                        mOnResult?.invoke("fail", "unexpected resultCode=$resultCode")
                    }
                }
            }
        }
        catch (e: Exception)
        {
            // Falls back to a fixed message when the exception carries none.
            mOnResult?.invoke("fail", e.localizedMessage ?: "exception occurred")
        }
    }
}
