/*
 * Registered through Device.setOnEQListener; mic and speaker preset changes arrive separately,
 * each with its enum.
 */
package com.solvifen.swiss.provide.listeren;

import com.solvifen.swiss.provide.enums.MicPresetEQ;
import com.solvifen.swiss.provide.enums.SpkPresetEQ;

public interface OnEQListener {
    void micEQChange(MicPresetEQ eq);

    void spkEQChange(SpkPresetEQ eq);
}
