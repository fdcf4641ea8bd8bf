/*
 * Gives Gson the generic List<Timecode> type for deserializing timecode lists.
 */
package com.valnonex.travelstoryssdk.ui.activities

import com.google.gson.reflect.TypeToken
import com.valnonex.travelstoryssdk.data.model.Timecode

class OnCreateTimecodeTypeToken : TypeToken<List<Timecode>>() {}
