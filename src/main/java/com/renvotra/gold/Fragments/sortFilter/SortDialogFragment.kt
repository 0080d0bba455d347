package com.renvotra.gold.Fragments.sortFilter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.renvotra.gold.Models.SortModels
import com.renvotra.gold.R
import androidx.recyclerview.widget.RecyclerView

class SortDialogFragment(sortModel: SortModels? = null,
    private val listener: SortListListener? = null) : DialogFragment() {

    companion object {
        const val ARG_SORT_MODEL = "sort_model"
    }

    init {
        // The entries go in the arguments, so the dialog the system makes again shows them too.
        if (sortModel != null) arguments = bundleOf(ARG_SORT_MODEL to sortModel)
    }

    // Filled in onCreate, before any view exists. A pick reports to the listener (a dialog made
    // again has none and reports to the fragment that showed it), then closes the dialog.
    private val adapter = SortDialogAdapter().apply {
        onItemSelected = {
            (listener ?: parentFragment as? SortListListener)?.onSortList(it)
            dialog?.dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        adapter.updateAdapter(requireArguments().getSerializable(ARG_SORT_MODEL) as SortModels)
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
