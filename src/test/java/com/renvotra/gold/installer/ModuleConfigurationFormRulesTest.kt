/*
 * Four independent tests each build a fresh configuration delegate, change it the way the form's
 * bindings would, and check what it then shows, reports as edited, or yields as option and area
 * values. The steps inside a test run in order because each assertion depends on the setters
 * called before it. No state is shared between tests.
 */
package com.renvotra.gold.installer

import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationAccountListDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationEmailDelegate
import com.renvotra.gold.dataBinding.delegates.InstallerAccessModuleConfigurationNetworkDelegate
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The rules of the module configuration form: what the user edits and what is sent back. */
class ModuleConfigurationFormRulesTest {

    @Test
    fun smtpPasswordPlaceholderIsShownButNeverSent() {
        val email = InstallerAccessModuleConfigurationEmailDelegate()
        email.setEnablePasswordPlaceholder(true)
        assertEquals(InstallerAccessModuleConfigurationEmailDelegate.PASSWORD_PLACEHOLDER, email.getPassword())
        assertEquals("", email.getActualPassword())
        // the binding writing the placeholder back is no edit
        email.setPassword(InstallerAccessModuleConfigurationEmailDelegate.PASSWORD_PLACEHOLDER)
        assertFalse(email.getIsEdited())
        // focus hides it; typing replaces it, marks the form edited and clears the error
        email.onPasswordFocusChange(true)
        assertEquals("", email.getPassword())
        // The error is set just before typing, so the later null check proves that typing clears
        // it.
        email.setPasswordError("enter password")
        email.setPassword("secret")
        assertEquals("secret", email.getActualPassword())
        assertTrue(email.getIsEdited())
        assertNull(email.getPasswordError())
    }

    @Test
    fun accountEventGroupsAndAreasMapToTheModuleOptionBytes() {
        val account = InstallerAccessModuleConfigurationAccountDelegate()
        account.checked = true
        account.setArmDisarmAlarmEvent(true)
        account.setIoEvent(true)
        val options = account.getOptionList()
        // Only the first eleven entries are compared, for a checked account with two event groups
        // enabled.
        assertEquals(listOf(1, 0, 1, 0, 1, 1, 0, 0, 1, 1, 1), options.take(11))
        // Enabling other groups leaves the troubles group off.
        assertFalse(account.getTroublesEvent())
        account.toggleArea(2)
        // toggleArea(2) sets index 2 of a sixteen-entry array, so area numbers index the array
        // from zero.
        assertArrayEquals(IntArray(16).also { it[2] = 1 }, account.getAreaList())
        account.selectAllAreas()
        assertTrue(account.getAreaList().all { it == 1 })
        assertTrue(account.getIsEdited())
    }

    @Test
    fun accountListAddsUpToFourAccounts() {
        val list = InstallerAccessModuleConfigurationAccountListDelegate()
        // The list shows one account until Add is clicked, so three clicks take it from 1 to 4
        // visible.
        repeat(4) { list.addItem(InstallerAccessModuleConfigurationAccountDelegate()) }
        var added = 0
        list.setOnAddClicked { added++ }
        list.onAddClick()
        assertEquals(2, list.getVisibleItems())
        assertTrue(list.getAccountList()[1].checked)
        list.onAddClick()
        list.onAddClick()
        assertEquals(4, list.getVisibleItems())
        assertFalse(list.getHasAdd())
        // The callback ran once for each of the three clicks.
        assertEquals(3, added)
    }

    @Test
    fun networkFormIsEditedOnlyByChanges() {
        val network = InstallerAccessModuleConfigurationNetworkDelegate()
        // Assigning an empty address leaves the form unedited, unlike the label click below.
        network.ipAddress = ""
        assertFalse(network.isEdited)
        network.onDisablePollingLabelClick()
        assertTrue(network.disablePolling)
        assertTrue(network.isEdited)
    }
}
