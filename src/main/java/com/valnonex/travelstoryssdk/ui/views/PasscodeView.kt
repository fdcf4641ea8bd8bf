/*
 * Collects a six-digit passcode from key events and mirrors its length on six dots. The numeric
 * input connection routes key presses into dispatchKeyEvent, which edits passCode, notifies the
 * listener and refreshes the dots. reset blinks the dots, then clears the code. The animating flag
 * blocks input for the length of that blink.
 */
package com.valnonex.travelstoryssdk.ui.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.widget.LinearLayout

import com.valnonex.travelstoryssdk.databinding.ViewPassdotsBinding
import com.valnonex.travelstoryssdk.ui.listeners.OnPassCodeListener

class PasscodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(
    context, attrs, defStyle, defStyleRes
) {


    private val binding: ViewPassdotsBinding = ViewPassdotsBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Six dot views in display order; updateView and reset index them directly.
     */
    private var dots: List<View> = listOf()
    var passCode = ""
    var onPassCodeListener: OnPassCodeListener? = null
    /**
     * While true, key events still go to super but do not change passCode.
     */
    var animating = false

    init {
        orientation = HORIZONTAL
        dots = listOf(binding.dot1, binding.dot2, binding.dot3, binding.dot4, binding.dot5, binding.dot6)
    }

    // Numeric password keyboard for the passcode entry
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // Requests a numeric password keyboard. BaseInputConnection with fullEditor false delivers
        // input as key events, which end up in dispatchKeyEvent.
        outAttrs.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        return BaseInputConnection(this, false)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // super runs first, so normal dispatch happens even while input is ignored, and its result
        // is returned on every path.
        val dispatch = super.dispatchKeyEvent(event)
        if (animating) {
            return dispatch
        }

        when (event.action) {
            // Only key-up is handled, so each press counts once.
            KeyEvent.ACTION_UP -> {
                when (val keyCode = event.keyCode) {
                    in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 -> {
                        // For KEYCODE_0..KEYCODE_9, unicodeChar is the digit itself; for example,
                        // KEYCODE_7 gives '7'.
                        val newEntry = event.unicodeChar.toChar()
                        // Digits after the sixth are dropped. onComplete fires when the length
                        // first reaches 6 and again only after a deletion and re-entry.
                        if (passCode.length < 6) {
                            passCode += newEntry
                            if (passCode.length == 6) {
                                onPassCodeListener?.onComplete(passCode)
                            }
                        }
                    }
                    KeyEvent.KEYCODE_DEL -> {
                        if (passCode.isNotEmpty()) {
                            passCode = passCode.substring(0, passCode.length - 1)
                        }
                    }
                    // Enter reports the current code even if it is shorter than six digits.
                    KeyEvent.KEYCODE_ENTER -> {
                        onPassCodeListener?.onComplete(passCode);
                    }
                    else -> {
                    }
                }
                // Runs after every key-up that gets past the animating check, including unhandled
                // keys.
                updateView()
            }
            else -> {
            }
        }

        return dispatch
    }

    fun reset() {
        animating = true
        // Steps the value 0 to 7 over 1000 ms, and dots are lit on odd values, so they flash
        // several times. The listener is added after start(), but its start callback is empty, so
        // only the end callback matters.
        ValueAnimator.ofInt(0, 7).apply {
            duration = 1000
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                dots.forEach {
                    it.isSelected = (value % 2) != 0
                }
                invalidate()
            }
            start()
            addListener(object : Animator.AnimatorListener {

                override fun onAnimationRepeat(animation: Animator) {}

                override fun onAnimationEnd(animation: Animator) {
                    // The code is cleared and the dots refreshed before animating is released, so
                    // no key can land on the old code.
                    passCode = ""
                    updateView()
                    animating = false
                }

                override fun onAnimationCancel(animation: Animator) {}

                override fun onAnimationStart(animation: Animator) {}
            })
        }
    }

    private fun updateView() {
        for (i in dots.indices) {
            // Dot i is lit when more than i digits are entered; for example, "123" lights dots 0
            // to 2.
            dots[i].isSelected = passCode.length > i
        }
    }
}
