/*
 * States a version check can report, beginning with NOT_CHECKED.
 */
package com.valnonex.travelstoryssdk.data

enum class VersionIntegrity(){
    NOT_CHECKED,
    ERROR_CHECKING,
    FORCE_UPDATE,
    VERSION_AVAILABLE,
    UP_TO_DATE,
    RUNNING_BETA
}
