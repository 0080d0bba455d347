package com.renvotra.gold.installer

import com.renvotra.gold.Models.ModuleResetStatusResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The reset status the site list's countdown rests on: one entry a module serial, stamped when read. */
class ModuleResetStatusRulesTest {

    @Test
    fun resetStatusIsKeyedBySerialAndStampedWhenRead() {
        val before = System.currentTimeMillis()
        val status = ModuleResetStatusResponse.parseData("""{"AB12":{"pending":true,"t":120},"CD34":{"pending":false,"t":0}}""")
        val ab = status.getStatus("AB12")!!
        assertTrue(ab.pending == true)
        assertEquals(120, ab.time)
        assertTrue(ab.timestamp!! >= before)
        assertFalse(status.getStatus("CD34")!!.pending!!)
        assertNull(status.getStatus("EF56"))
        // a reply that is no JSON object gives an empty, still stamped, status
        val empty = ModuleResetStatusResponse.parseData("not json")
        assertTrue(empty.moduleList.isNullOrEmpty())
        assertTrue(empty.timestamp!! >= before)
    }
}
