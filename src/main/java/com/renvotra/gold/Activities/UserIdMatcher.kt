package com.renvotra.gold.Activities

import com.renvotra.gold.Models.CameraGetConfigResponse

// Matches a camera account whose user id equals the given panel user id
class UserIdMatcher(private val userIdPerPanel: Int?) : (CameraGetConfigResponse.Account?) -> Boolean {
    override fun invoke(account: CameraGetConfigResponse.Account?): Boolean {
        // A null account gives null here, so it matches only when userIdPerPanel is also null.
        return account?.getUserId() == userIdPerPanel
    }
}
