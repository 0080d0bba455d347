/*
 * Shows a list screen: building the view sets the host activity's title to the given tag and, for
 * an InstallerMainActivity host, a back icon, then wires the given adapter into a linear
 * RecyclerView with vertical dividers. Both constructor arguments have defaults, so constructing
 * it with no arguments gives an empty title and no adapter.
 */
package com.renvotra.gold.Fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renvotra.gold.Activities.InstallerMainActivity
import com.renvotra.gold.Adapters.GenericRecyclerViewAdapter
import com.renvotra.gold.R

class InstallerListFragment(private val fragmentTag: String = "", private var listAdapter: GenericRecyclerViewAdapter? = null) : Fragment() {

    private lateinit var fragView : View
    private var fragContext : Context? = null
    private lateinit var fragRecyclerView : RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        activity?.title = fragmentTag
        (activity as? InstallerMainActivity)?.getToolbar()?.setNavigationIcon(R.drawable.ic_back)


        try {
            fragView = inflater.inflate(R.layout.fragment_installer_list, container, false)
            // With no host activity this throws into the catch below, so the already inflated view
            // is returned with no divider, layout manager or adapter.
            val list = activity as? Context ?: throw NullPointerException("null cannot be cast to non-null type android.content.Context")

            fragRecyclerView = fragView.findViewById(R.id.installer_main_recycler)
            fragRecyclerView.addItemDecoration(DividerItemDecoration(list, DividerItemDecoration.VERTICAL))
            fragRecyclerView.layoutManager = LinearLayoutManager(list)
            // A null adapter leaves the list empty.
            fragRecyclerView.adapter = listAdapter

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return fragView
    }

    override fun onAttach(context: Context) {
        fragContext = context
        super.onAttach(context)
    }
}
