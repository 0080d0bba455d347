/*
 * Lists the current site's IP and PCS modules, each with a reset button, and asks the user to
 * confirm before starting a reset through ConnectOrDisconnectToIp150OrPcs. onViewCreated reads the
 * site from RuntimeStatusManager, wires the list's row display and click callbacks, then calls
 * loadData to fill the list. The result comes back as a local broadcast, which is heard only
 * between onResume and onPause. If the reset succeeds, the fragment opens SiteLogin with
 * CLEAR_TOP.
 */
package com.renvotra.gold.Fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.renvotra.gold.Activities.SiteLogin
import com.renvotra.gold.CustomViews.LoadingScreenDialog
import com.renvotra.gold.CustomViews.ModuleUpgradeListView
import com.renvotra.gold.Dialogs.YesNoInstallerDialog
import com.renvotra.gold.Managers.RuntimeStatusManager
import com.renvotra.gold.Managers.TranslationManager
import com.renvotra.gold.Models.IPModuleModel
import com.renvotra.gold.Models.ModuleUpgradeListItem
import com.renvotra.gold.Models.ModuleUpgradeListItemHolder
import com.renvotra.gold.Models.SitesFromDbModel
import com.renvotra.gold.R
import com.renvotra.gold.Services.ConnectOrDisconnectToIp150OrPcs

import java.util.Locale

class ModulesResetFragment : Fragment() {

    /**
     * The site whose modules are listed; onViewCreated overwrites it from RuntimeStatusManager, so
     * a value given to setMSite earlier is replaced.
     */
    private var mSite : SitesFromDbModel? = null
    /**
     * Created in resetModule, shown only after the user says yes, and dismissed by
     * moduleResetResponse when the result arrives.
     */
    private var mLoadingDialog : LoadingScreenDialog? = null

    fun getMSite(): SitesFromDbModel? {
        return mSite
    }

    fun setMSite(mSite: SitesFromDbModel?) {
        this.mSite = mSite
    }

    fun getMLoadingDialog(): LoadingScreenDialog? {
        return mLoadingDialog
    }

    fun setMLoadingDialog(mLoadingDialog: LoadingScreenDialog?) {
        this.mLoadingDialog = mLoadingDialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_modules_reset, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        activity?.run {
            setTitle(R.string.module_list)
        }

        val runtimeStatusManager = RuntimeStatusManager.getInstance()
        // This must run before loadData, which builds its rows from mSite.
        mSite = runtimeStatusManager.siteLoginOneSiteSwanData

        val moduleListView : ModuleUpgradeListView? = requireView().findViewById(R.id.mainList)
        if (moduleListView != null){
            moduleListView.setOnActionListener (object:ModuleUpgradeListView.OnActionListener {
                override fun onItemDisplay(
                    list: ModuleUpgradeListView,
                    position: Int,
                    holder: ModuleUpgradeListItemHolder?
                ) {
                    if (holder != null)
                    {
                        val itemView = holder.itemView
                        if (itemView != null)
                        {
                            val button = itemView.findViewById<Button>(R.id.mdBtn)
                            button?. let {
                                // Every displayed row gets its mdBtn relabelled with the
                                // translated reset text, upper-cased in the default locale; if the
                                // translation is null, the button text becomes null.
                                button.text = TranslationManager.getString(R.string.reset_upper)?. uppercase(Locale.getDefault())
                            }
                        }
                    }
                }
                override fun onViewClick(list: ModuleUpgradeListView, position: Int, holder: ModuleUpgradeListItemHolder?, childView: View)
                {
                    val clickedId = childView?.id
                    if (clickedId != null)
                    {
                        if (clickedId == R.id.mdBtn)
                        {
                            // getOrNull returns null for a position outside the data list, and the
                            // safe cast gives null for a module that is not an IPModuleModel, so
                            // resetModule must accept null.
                            val module = list.getDataList().getOrNull(position)?.module
                            resetModule(module as? IPModuleModel?)
                        }
                    }
                }
            })
        }

        loadData()
    }

    fun loadData()
    {
        // Rows are appended to whatever the list already holds; the list is not cleared first.
        val moduleListView : ModuleUpgradeListView? = requireView().findViewById(R.id.mainList)
        if (moduleListView != null)
        {
            moduleListView.getDataList().run {
                mSite?. let {
                    if (it.ipModule != null)
                        // A module row is added only when the site has that module, with the IP
                        // row before the PCS row.
                        add(ModuleUpgradeListItem(7, it.ipModule, TranslationManager.getString(R.string.ip)))
                }
                mSite?. let {
                    if (it.pcs != null)
                        add(ModuleUpgradeListItem(7, it.pcs, TranslationManager.getString(R.string.pcs)))
                }
                // A row built with 1 and no module goes first only when a module row exists: a
                // site with both modules gives three rows, one with neither leaves the list empty.
                if (size > 0)
                    add(0, ModuleUpgradeListItem(1, null, null))
            }
        }
    }

    fun resetModule(module: IPModuleModel?)
    {
        // The loading dialog is fetched before the question is asked, but stays hidden until the
        // user confirms.
        mLoadingDialog = LoadingScreenDialog.get(context, null)
        // The PCS title is used only for a non-null module whose isPcs is true; a null module gets
        // the IP title.
        val title = TranslationManager.getString(if (module != null && module.isPcs) R.string.pcs_reset else R.string.ip_reset)
        val message = TranslationManager.getString(R.string.module_reset_confirmation)

        val yesNoDialog = YesNoInstallerDialog(requireContext(), title, message)

        // A missing translation falls back to an empty button label instead of null.
        yesNoDialog.setPositiveButton(TranslationManager.getString(R.string.yes)?. uppercase(Locale.getDefault()) ?: "").setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View)
            {
                yesNoDialog.dismiss()      // dismiss the dialog

                mLoadingDialog?. show()
                // With a null module, the password passed is null. The outcome is not returned
                // here; it arrives later as an actionResetModuleResponse broadcast.
                ConnectOrDisconnectToIp150OrPcs.startActionResetModule(context, module?.modulePassword, 0)
            }
        })
        yesNoDialog.setNegativeButton(TranslationManager.getString(R.string.No)?. uppercase(Locale.getDefault()) ?: "").setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View)
            {
                yesNoDialog.dismiss()
            }
        })
        yesNoDialog.show()
    }

    private val moduleResetResponse = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Calling startActivity while the fragment is not attached would throw, so a broadcast
            // that arrives then is ignored.
            if (isAdded) {
                // remove Loading dialog
                if (mLoadingDialog != null)
                    mLoadingDialog?.dismiss()

                // A null intent or a missing extra both give -1; only 1 counts as success, and any
                // other value is passed to TranslationManager.getString to build the failure
                // toast.
                val result = intent?.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1) ?: -1
                Toast.makeText(context, "RESET COMMAND ${if (result == 1) "SUCCESS" else "FAILED * ${TranslationManager.getString(result)}"}", Toast.LENGTH_SHORT).show()
                if (result == 1) {
                    // return to the site login screen
                    val i = Intent(context, SiteLogin::class.java)
                    // If SiteLogin is already in the back stack, the activities above it are
                    // finished instead of a new copy being stacked on top.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(i)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // register local broadcast manager
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(moduleResetResponse, IntentFilter("actionResetModuleResponse"))
    }

    override fun onPause() {
        super.onPause()
        // unregister local broadcast manager
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(moduleResetResponse)
    }
}
