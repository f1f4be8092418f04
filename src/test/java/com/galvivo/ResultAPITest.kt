package com.galvivo

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ResultAPITest {
    @Test
    fun onlyErrorCodeZeroSucceedsAndDoExitCodesNeedExit() {
        assertTrue(ResultAPI(ResultAPI.Code.Success, "").isSuccess)
        assertFalse(ResultAPI(ResultAPI.Code.UserEngagementNotLogined, "").isSuccess)
        assertFalse(ResultAPI(20, ResultAPI.Code.AuthV4AlreadyAuthorized, "").isSuccess)
        assertTrue(ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionExit_DoExit).needExit())
        assertFalse(ResultAPI(ResultAPI.NEED_EXIT, ResultAPI.Code.AuthV4MaintenanceActionDone).needExit())
    }
}
