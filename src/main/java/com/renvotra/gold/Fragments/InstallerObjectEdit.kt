/*
 * Lets the user rename one object: building the view binds the label field and save button, fills
 * the hint and title from the object's current label, makes the field's right drawable clear the
 * text and hooks up the save button. Only an AreaControlModel gets the new text written back, into
 * areaName; for the other label types saving changes nothing.
 */
package com.renvotra.gold.Fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.material.textfield.TextInputLayout
import com.renvotra.gold.Activities.InstallerMainActivity
import com.renvotra.gold.Area
import com.renvotra.gold.DoorModel
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.AreaControlModel
import com.renvotra.gold.Pgm
import com.renvotra.gold.R
import com.renvotra.gold.Zone

/**
 * Only AreaControlModel, Area, Zone, Pgm and DoorModel give a label; any other type shows a toast
 * instead, as does a fragment the system recreates, which has no object.
 */
class InstallerObjectEdit(private val objectToEdit: Any? = null) : Fragment() {

    private lateinit var textInput: TextInputLayout
    private lateinit var saveButton: Button
    private var objectLabel: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_installer_object_edit, container, false).also { fragView ->
            editTextField(fragView)
            // Must run after editTextField, which sets the lateinit textInput and saveButton that
            // this call and the listener below use.
            presentInputLayoutFields(fragView)
            fragView.findViewById<EditText>(R.id.installer_label_editText).onRightDrawableClicked { it.text.clear() }
            saveButton.setOnClickListener {
                saveLabel()
            }
        }

    private fun editTextField(fragView: View) {
        textInput = fragView.findViewById(R.id.installer_edit_label_textInputLayout)
        saveButton = fragView.findViewById(R.id.installer_edit_label_save_button)
    }

    private fun presentInputLayoutFields(fragView: View) {
        // Area names are trimmed before display, and Zone's label comes from a call. An unhandled
        // type keeps the initial label, so the hint is blank and the title is the editing text
        // followed by a space.
        objectLabel = when (objectToEdit) {
            is AreaControlModel -> objectToEdit.areaName.trim()
            is Area -> objectToEdit.label.trim()
            is Zone -> objectToEdit.label()
            is Pgm -> objectToEdit.label
            is DoorModel -> objectToEdit.label
            else -> {
                Toast.makeText(context, "Nothing to present", Toast.LENGTH_SHORT).show()
                objectLabel
            }
        }

        textInput.hint = objectLabel
        activity?.title = "${TranslationManager.getString(R.string.editing)} $objectLabel"
        (activity as? InstallerMainActivity)?.getToolbar()?.setNavigationIcon(R.drawable.ic_cancel)
    }

    private fun saveLabel() {
        when (objectToEdit) {
            is AreaControlModel -> objectToEdit.areaName = textInput.editText?.text.toString()
        }
    }

    /**
     * This fires only on a click on the field's right drawable.
     */
    private fun EditText.onRightDrawableClicked(onClicked: (view: EditText) -> Unit) {
        // A touch counts when the finger lifts within totalPaddingRight of the right edge: with a
        // width of 400 and totalPaddingRight of 60, any x of 340 or more triggers onClicked.
        this.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP && event.x >= v.width - totalPaddingRight) {
                onClicked(this)
                // Consuming the event keeps the field's own touch handling from acting on that
                // release.
                true
            } else {
                // Other touches go on to the normal EditText handling.
                false
            }
        }
    }
}
