package com.crystal.crystalrangeseekbar.interfaces;

/**
 * Receives the new minimum and maximum of a range, with the same shape as OnRangeSeekbarFinalValueListener.
 */
public interface OnRangeSeekbarChangeListener {
    public void valueChanged(Number min , Number max);
}
