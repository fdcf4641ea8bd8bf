package com.valnonex.whitelabel.ui.activities

import com.valnonex.travelstoryssdk.ui.activities.LaunchActivity

/**
 * White-label subclass point of LaunchActivity: a white-label build overrides launchNext/openActivity here.
 */
open class WLLaunchActivity : LaunchActivity()
