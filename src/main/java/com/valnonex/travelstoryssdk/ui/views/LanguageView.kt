/*
 * Shows a row of flag chips for a comma-separated string of language codes. setup and setupPreview
 * clear the container, split the string into the shared languages list, and hand off to addFlags
 * (one chip per known code) or addExpand (two chips plus a "+N" counter). Both entry points clear
 * the container first, so repeated calls replace the chips instead of adding to them. addFlag
 * inflates and appends each chip, so chips appear in list order.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible

import com.valnonex.travelstoryssdk.R
import com.valnonex.travelstoryssdk.data.model.DRO
import com.valnonex.travelstoryssdk.databinding.ViewFlagBinding
import com.valnonex.travelstoryssdk.databinding.ViewLanguageBinding

class LanguageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyle, defStyleRes) {

    /**
     * Inflated and attached to this view; languageLayout inside it is the container that every
     * chip and counter is added to.
     */
    private val binding: ViewLanguageBinding = ViewLanguageBinding.inflate(LayoutInflater.from(context), this, true)
    var open = false
    /**
     * Codes from the most recent setup call, overwritten each time and read by addFlags.
     */
    var languages = mutableListOf<String>()

    /**
     * Unlike setup, this always takes the addFlags path, so even a long list gets one chip per
     * known code and no counter.
     */
    fun setupPreview(dro: DRO) {
        binding.languageLayout.removeAllViews()
        binding.languageLayout.isVisible = true
        // The split does not trim, so a code like " ES" with a space matches no branch and adds no
        // chip.
        languages = dro.languages.split(",").toMutableList()
        addFlags()
    }

    @SuppressLint("SetTextI18n")
    fun setup(dro: DRO): Boolean {
        binding.languageLayout.removeAllViews()

        if (dro.languages != null) {
            languages = dro.languages.split(",").toMutableList()
            binding.languageLayout.isVisible = true
            println("[LANG] ${dro.title} : ${dro.languages}")

            // With many languages, show the first two flags and a "+N" counter
            if (languages.size > 4) {
                // The counter covers everything past the first two chips: 7 codes give chips for
                // codes 0 and 1 and the label "+5"; 5 codes give "+3".
                val remainder = (languages.size - 2).toString()
                val exampleList = languages.subList(0, 2)
                addExpand(remainder, exampleList)
                return true
            }
            addFlags()
        }

        return false
    }


    /**
     * Returns true for a lone "EN", a lone "ZH" or an empty list, and false after the loop. An
     * empty string splits into one empty code, so it reaches the loop and adds nothing.
     */
    fun addFlags(): Boolean {
        // A lone English code hides the row instead of showing a single US flag.
        if (languages.size == 1 && languages[0] == "EN") {
            binding.languageLayout.isVisible = false
            return true
        } else if (languages.size == 1 && languages[0] == "ZH") {
            addFlag(R.drawable.flag_cn,"ZH")
            return true
        } else if (languages.size == 0) {
            binding.languageLayout.isVisible = false
            return true
        } else {
            // Unrecognised codes are skipped silently; "CA" reuses the Spanish flag with its own
            // label.
            for (language in languages) {
                when (language) {
                    "EN" -> addFlag(R.drawable.flag_us,"EN")
                    "ES" -> addFlag(R.drawable.flag_es,"ES")
                    "FR" -> addFlag(R.drawable.flag_fr,"FR")
                    "HI" -> addFlag(R.drawable.flag_hi,"HI")
                    "JP" -> addFlag(R.drawable.flag_jp,"JP")
                    "WA" -> addFlag(R.drawable.flag_wa,"WA")
                    "ZH" -> addFlag(R.drawable.flag_cn,"ZH")
                    "CA" -> addFlag(R.drawable.flag_es,"CA")
                }
            }
        }
        return false
    }

    fun addFlag(flag: Int, text: String) {
        // Inflated without attaching, then added explicitly, so each chip goes at the end of the
        // row.
        val flagView = ViewFlagBinding.inflate(LayoutInflater.from(context), binding.languageLayout, false)
        flagView.flagImage.setImageResource(flag)
        flagView.lang.text = text
        binding.languageLayout.addView(flagView.root)
    }

    /**
     * The sample chips are added before the counter view, so "+amt" always sits last; amt is shown
     * verbatim.
     */
    fun addExpand(amt: String, list: List<String>) {
        val expand = LayoutInflater.from(context).inflate(R.layout.view_more_lang,
            binding.languageLayout,
            false)
        for (language in list) {
            when (language) {
                "EN" -> addFlag(R.drawable.flag_us,"EN")
                "ES" -> addFlag(R.drawable.flag_es,"ES")
                "FR" -> addFlag(R.drawable.flag_fr,"FR")
                "HI" -> addFlag(R.drawable.flag_hi,"HI")
                "JP" -> addFlag(R.drawable.flag_jp,"JP")
                "WA" -> addFlag(R.drawable.flag_wa,"WA")
                "ZH" -> addFlag(R.drawable.flag_cn,"ZH")
                "CA" -> addFlag(R.drawable.flag_es,"CA")
            }
        }
        // If the counter layout has no expandLang view, the label stays unset but the view is
        // still added.
        expand.findViewById<TextView>(R.id.expandLang)?.text = "+$amt"
        binding.languageLayout.addView(expand)
    }

}
