package com.peldalix.cake.cooking.custom

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog

/**
 * A message with an OK button and, unless its text is empty, a Cancel button.
 */
class ConfirmDialog : DialogFragment() {
    interface ConfirmCallback {
        fun onConfirmed()

        fun onCancelled()
    }

    private var callback: ConfirmCallback? = null

    fun setConfirmCallback(callback: ConfirmCallback) {
        this.callback = callback
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = arguments!!
        val builder = AlertDialog.Builder(activity!!)
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("ok")) { _, _ -> callback?.onConfirmed() }
        if (!args.getString("title").isNullOrEmpty()) builder.setTitle(args.getString("title"))
        if (!args.getString("cancel").isNullOrEmpty()) {
            builder.setNegativeButton(args.getString("cancel")) { _, _ -> callback?.onCancelled() }
        }
        return builder.create()
    }

    companion object {
        fun newInstance(title: String, message: String, ok: String, cancel: String): ConfirmDialog {
            val dialog = ConfirmDialog()
            val args = Bundle()
            args.putString("title", title)
            args.putString("message", message)
            args.putString("ok", ok)
            args.putString("cancel", cancel)
            dialog.arguments = args
            return dialog
        }
    }
}
