package com.valnonex.travelstoryssdk.ui.activities

import com.valnonex.travelstoryssdk.data.manager.LoginManager
import com.valnonex.travelstoryssdk.data.model.User

/** Runs tryAssignTemporaryId on caller thread; call from coroutine/background after registration. */
internal fun assignTemporaryIdAfterRegister(activity: LoginActivity, user: User): Boolean =
    LoginManager.getInstance(activity).tryAssignTemporaryId(activity.dataManager, user)
