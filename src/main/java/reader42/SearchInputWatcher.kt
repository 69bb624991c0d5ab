/*
 * Reacts to text edits for one of two screens chosen by kind, casting target to the matching type.
 * Only onTextChanged does real work: kind 0 enables a RecommendView's submit once any text exists
 * and refreshes its button, and any other kind recolours an Idea_WriteFragment's write button. The
 * before and after callbacks dispatch to handlers with empty bodies.
 */
package reader42

import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.TextView
import com.raldario.reader.R
import com.raldario.reader.fuction.idea.Idea_WriteFragment
import com.raldario.reader.view.RecommendView

class SearchInputWatcher(
    val kind: Int,
    val target: Any)
    : TextWatcher{
    override fun afterTextChanged(s: Editable?) {
        // Kinds other than 0 and 1 match no branch here, unlike onTextChanged, whose else branch
        // takes every kind but 0.
        when(kind){
            0 -> onEditableUpdated(s)
            1 -> onEditableCleared(s)
        }
    }

    override fun beforeTextChanged(
        s: CharSequence?, start: Int, count: Int, after: Int
    ) {
        when(kind){
            0 -> onSequenceChangingA(s, start, count, after)
            1 -> onSequenceChangingB(s, start, count, after)
        }
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
        @Suppress("Unchecked_Cast")
        when(kind){
            0 -> {
                target as RecommendView
                // Null text counts as length 0, so deleting the last character sets enabled to
                // false before the button refresh reads it.
                target.enabled = (s?.length ?: 0) > 0
                target.updateSubmitButton()
            }
            else -> {
                // Assumes the button background is a GradientDrawable; empty text uses
                // fadeColors, otherwise highlightColors.
                target as Idea_WriteFragment
                (target.view!!.findViewById<TextView>(R.id.idea_write_but)!!.background as GradientDrawable)
                    .setColors(
                        if(TextUtils.isEmpty(s)) target.fadeColors else target.highlightColors
                    )
            }
        }
    }

    private fun onSequenceChangingA(s: CharSequence?, start: Int, count: Int, after: Int) {

    }

    private fun onEditableUpdated(s: Editable?) {

    }

    private fun onEditableCleared(s: Editable?) {

    }

    private fun onSequenceChangingB(s: CharSequence?, start: Int, count: Int, after: Int) {

    }
}
