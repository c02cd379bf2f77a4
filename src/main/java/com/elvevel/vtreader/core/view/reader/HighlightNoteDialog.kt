/*
 * Dialog fragment that shows one highlight's note for editing, with copy, share and delete
 * actions, and reports each choice through a Callback. The highlight arrives as a parcelable
 * argument and the menu flag as an optional boolean; onViewCreated reads them and initUi wires the
 * views. An edited note is saved either by the Save button or, when the dialog closes another way,
 * by onDismiss. isDelete keeps the two paths from saving twice, and Callback.onDismiss runs on
 * every dismissal.
 */
package com.elvevel.vtreader.core.view.reader

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.elvevel.vtreader.core.R
import com.elvevel.vtreader.core.model.HighlightData
import timber.log.Timber

class HighlightNoteDialog : DialogFragment() {

    companion object {
        const val HIGHLIGHT_ITEM = "highlightitem"
        const val SHOW_MENU = "showmenu"
        @JvmStatic
        fun newInstance(item: HighlightData, callback: Callback): HighlightNoteDialog {
            val dialog = HighlightNoteDialog()
            val arg = Bundle().apply {
                putParcelable(HIGHLIGHT_ITEM, item)
            }
            dialog.arguments = arg
            // The callback lives only in a field, not in the arguments, so the instance is retained
            // across a configuration change such as a rotation to keep it.
            dialog.callback = callback
            dialog.retainInstance = true
            return dialog
        }

        @JvmStatic
        fun newInstance(item: HighlightData, callback: Callback, show: Boolean): HighlightNoteDialog {
            val dialog = HighlightNoteDialog()
            val arg = Bundle().apply {
                putParcelable(HIGHLIGHT_ITEM, item)
                putBoolean(SHOW_MENU, show)
            }
            dialog.arguments = arg
            dialog.callback = callback
            dialog.retainInstance = true
            return dialog
        }
    }

    /**
     * Read from the arguments in onViewCreated; null before that, or if no highlight was passed.
     */
    var data: HighlightData? = null
    /**
     * The note as it was when the dialog opened, or empty; edits are compared against it to decide
     * whether to save.
     */
    private var note: String = ""
    private var callback: Callback? = null
    /**
     * Set by Delete and by Save so that onDismiss skips its own save; Copy leaves it false.
     */
    private var isDelete: Boolean = false
    private var showHighlightMenu: Boolean = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        super.onCreateView(inflater, container, savedInstanceState)
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        return inflater.inflate(R.layout.dialog_highlight_note, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        data = arguments?.getParcelable(HIGHLIGHT_ITEM)
        note = data?.note ?: ""
        initUi()
    }

    private fun initUi() {
        requireView().findViewById<EditText>(R.id.editNote).setText(data?.note ?: "")
        // Copy dismisses the dialog, so an edited note is then saved by onDismiss; Share leaves
        // the dialog open.
        requireView().findViewById<TextView>(R.id.btnCopy).setOnClickListener {
            callback?.copy()
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.btnShare).setOnClickListener {
            callback?.share()
        }

        requireView().findViewById<TextView>(R.id.btnDelete).setOnClickListener {
            callback?.delete()
            isDelete = true
            dismiss()
        }

        requireView().findViewById<EditText>(R.id.editNote).setText(note)
        requireView().findViewById<EditText>(R.id.editNote).setSelection(note.length)

        // A missing argument reads as true, matching the first newInstance.
        showHighlightMenu = arguments?.getBoolean(SHOW_MENU, true) ?: true

        if (showHighlightMenu) {
            requireView().findViewById<LinearLayout>(R.id.layoutHighlightMenu).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.layoutHighlightMenu).visibility =
                View.GONE
        }


        requireView().findViewById<EditText>(R.id.editNote).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val text = s.toString()
                // Save shows only for non-empty text that differs from the stored note. Example:
                // with note "abc", typing "abcd" shows it and clearing the field hides it.
                if (text.isNotEmpty() && text != data?.note) {
                    requireView().findViewById<Button>(R.id.btnSave).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<Button>(R.id.btnSave).visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
        })

        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener {
            // Saves only when the text differs from the opening note; isDelete then stops
            // onDismiss from saving the same text again.
            if (note != requireView().findViewById<EditText>(R.id.editNote).text.toString()) {
                val note = requireView().findViewById<EditText>(R.id.editNote).text.toString()
                Timber.d("Save new note: $note")
                callback?.saveNote(note)
                isDelete = true
                dismiss()
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Any dismissal other than Delete or Save saves changed text, including an emptied field
        // for which the Save button was hidden.
        if (!isDelete) {
            if (note != requireView().findViewById<EditText>(R.id.editNote).text.toString()) {
                val note = requireView().findViewById<EditText>(R.id.editNote).text.toString()
                Timber.d("Save new note: $note")
                callback?.saveNote(note)
            }

        }
        // Runs after any save, however the dialog was closed.
        callback?.onDismiss()
    }

    interface Callback {
        fun delete()
        fun share()
        fun copy()
        fun saveNote(note: String)
        fun onDismiss()
    }
}
