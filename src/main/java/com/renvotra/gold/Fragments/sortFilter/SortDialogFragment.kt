package com.renvotra.gold.Fragments.sortFilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.renvotra.gold.Models.SortModels
import com.renvotra.gold.R
import androidx.recyclerview.widget.RecyclerView

class SortDialogFragment(private val sortModel: SortModels,
    private val listener: SortListListener?) : DialogFragment() {

    // Built with the fragment, so the list is filled before any view exists. A pick reports to the
    // listener, then closes the dialog.
    private val adapter = SortDialogAdapter().apply {
        onItemSelected = {
            listener?.onSortList(it)
            dialog?.dismiss()
        }
        updateAdapter(sortModel)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Set before inflating so the dialog shows this background instead of the default one.
        dialog?.window?.setBackgroundDrawableResource(R.drawable.bg_sort_dialog)
        return inflater.inflate(R.layout.view_sort_selection_view, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        initRecycler()
    }

    private fun initRecycler() {
        requireView().findViewById<RecyclerView>(R.id.sort_recyclerview).adapter = adapter
    }
    override fun onStart() {
        super.onStart()
        initDialogWindow()
    }

    private fun initDialogWindow() {
        // Takes 85% of screen width; a 1080 px wide screen gives 918 px. Applied in onStart, once
        // the dialog window exists.
        val width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT) }
}
