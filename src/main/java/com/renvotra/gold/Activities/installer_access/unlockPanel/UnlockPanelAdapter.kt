/*
 * Keeps an editable list of panel serial-number entries, shown as numbered input rows followed by
 * a footer row that adds another entry. Each row writes its edited model back into data, checks it
 * for duplicates and then reports to the listener whether the whole list can be submitted.
 * getPanelSN hands out only the entries marked VALID.
 */
package com.renvotra.gold.Activities.installer_access.unlockPanel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.renvotra.gold.CustomViews.PanelSerialNumberInput
import com.renvotra.gold.Models.PanelSNInputStatus
import com.renvotra.gold.Models.UnlockPanelSNModel
import com.renvotra.gold.R

private const val SN_VIEW = 0
private const val FOOTER_VIEW = 1

class UnlockPanelAdapter(private val listener: UnlockPanelListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Shared by the rows and the footer. It starts with one blank entry, so the first row exists
     * before anything is added.
     */
    val data = mutableListOf<UnlockPanelSNModel>(UnlockPanelSNModel())

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == SN_VIEW) {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_panel_serial_number_list_item, parent, false)

            UnlockPanelViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_panel_serial_number_list_footer, parent, false)

            UnlockPanelFooterViewHolder(view)
        }

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is UnlockPanelViewHolder) {
            holder.bind(position)
        }

        if (holder is UnlockPanelFooterViewHolder) {
            holder.bind()
        }
    }

    // The footer row is hidden once five serial numbers are listed
    override fun getItemCount(): Int =
        when (data.size) {
            // With an empty list, one row remains, and getItemViewType makes it the footer. For
            // three entries, the else branch gives 4 rows: positions 0 to 2 are serial rows and
            // position 3 is the footer.
            0 -> 1
            5 -> {
                data.size
            }
            else -> {
                data.size + 1
            }
        }

    fun addPanelSN() {
        data.add(UnlockPanelSNModel("", PanelSNInputStatus.UNKNOWN))
        notifyItemInserted(data.size - 1)
        // The fifth entry takes the footer's place, so the footer row goes
        if (data.size == 5) notifyItemRemoved(data.size)
        // The listener is called after the notifications, so it sees the new itemCount, for
        // example when scrolling to the last row.
        listener.onAddedPanelSN()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == data.size) {
            FOOTER_VIEW
        } else {
            SN_VIEW
        }
    }

    inner class UnlockPanelViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int) {
            // Rows are numbered from 1, so position 0 shows 1.
            itemView.findViewById<TextView>(R.id.index_item).text = "${position + 1}"

            // The callback captures this bind's position and stores the edited model in that slot.
            // A duplicate is stored with its status forced to INVALID, which blocks submission in
            // notifyValidationNumbers.
            itemView.findViewById<PanelSerialNumberInput>(R.id.sn_input)
                .onInputChange = {

                    if (isDuplicate(it, position)) {
                        it.inputStatus = PanelSNInputStatus.INVALID
                        itemView.findViewById<PanelSerialNumberInput>(R.id.sn_input)
                            .showDuplicateError()
                    } else if (it.inputStatus == PanelSNInputStatus.VALID) {
                        itemView.findViewById<PanelSerialNumberInput>(R.id.sn_input)
                            .showValidation()
                    }

                    data[position] = it
                    notifyValidationNumbers()
                }
            // Every row after the first calls focus() when it is bound, so rows added through the
            // footer take focus but the first row does not.
            if (position > 0) {
                itemView.findViewById<PanelSerialNumberInput>(R.id.sn_input).focus()
            }
        }

        private fun isDuplicate(panelSNModel: UnlockPanelSNModel, position: Int): Boolean {
            // Only VALID input is checked, and only once more than one entry exists. The row's own
            // entry is not compared with itself.
            return if (data.size > 1 && panelSNModel.inputStatus == PanelSNInputStatus.VALID) {
                // Example: with data [A, B, A] and row 2 entering A, the check compares against
                // indexes 0 and 1, finds A at index 0 and reports a duplicate.
                data.filterIndexed { index, _ -> index != position }.any { it.serialNumber == panelSNModel.serialNumber }
            } else
                false
        }
    }

    inner class UnlockPanelFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            itemView.findViewById<ConstraintLayout>(R.id.add_panel_sn).setOnClickListener {
                if (itemCount <= 5) {
                    addPanelSN()
                }
            }
        }
    }

    /**
     * Any INVALID entry wins: [VALID, INVALID] reports false, [VALID, UNKNOWN] reports true, and a
     * list with no VALID entry reports false.
     */
    fun notifyValidationNumbers() {
        when {
            data.any { it.inputStatus == PanelSNInputStatus.INVALID } ->
                postSNValidation(false)
            data.any { it.inputStatus == PanelSNInputStatus.VALID } ->
                postSNValidation(true)
            else -> {
                postSNValidation(false)
            }
        }
    }

    private fun postSNValidation(isValid: Boolean) {
        listener.onSerialNumbersValidationChange(isValid)
    }

    fun getPanelSN():List<String> {
        // Entries that are not VALID are dropped and a null serial becomes an empty string, so
        // [VALID A, UNKNOWN B] yields [A].
        return data.filter { it.inputStatus == PanelSNInputStatus.VALID }
            .map { it.serialNumber ?: "" }
    }
}
