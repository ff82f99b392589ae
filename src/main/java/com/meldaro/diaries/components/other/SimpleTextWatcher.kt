package com.meldaro.diaries.components.other

import android.text.Editable
import android.text.TextWatcher

/**
 * Does nothing on any text change; subclasses override only the callbacks they need.
 */
open class SimpleTextWatcher : TextWatcher {

    /**
     * Parameters are declared nullable, so overrides must cope with a null s.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {}
}
