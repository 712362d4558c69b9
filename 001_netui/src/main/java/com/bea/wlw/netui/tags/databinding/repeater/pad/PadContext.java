package com.bea.wlw.netui.tags.databinding.repeater.pad;

/**
 * How a repeater pads and cuts its items: at least <code>minRepeat</code> items, the missing
 * ones shown as the pad text, and at most <code>maxRepeat</code>; -1 leaves a bound unset.
 */
public class PadContext
{
    private String padText;
    private int minRepeat;
    private int maxRepeat;

    public PadContext(String padText, int minRepeat, int maxRepeat)
    {
        this.padText = padText;
        this.minRepeat = minRepeat;
        this.maxRepeat = maxRepeat;
    }

    /**
     * @return whether the item at the 0-based index is past the maximum
     */
    public boolean checkMaxRepeat(int index)
    {
        return maxRepeat != -1 && index >= maxRepeat;
    }

    /**
     * @return whether the items up to the 0-based index reach the minimum
     */
    public boolean checkMinRepeat(int index)
    {
        return minRepeat == -1 || index + 1 >= minRepeat;
    }

    public String getPadText()
    {
        return padText;
    }

    public String toString()
    {
        return "PadContext[padText=" + padText + ", minRepeat=" + minRepeat + ", maxRepeat=" + maxRepeat + "]";
    }
}
