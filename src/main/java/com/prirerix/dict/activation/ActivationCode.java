package com.prirerix.dict.activation;

/**
 * A decoded activation code. Its text is the number of days it removes the ads for, counted from
 * the activation time; "0" means no day limit (permanent).
 */
public class ActivationCode {

    int mDay;

    ActivationCode(int day) {
        mDay = day;
    }

    /**
     * Throws NumberFormatException when the text is not a whole number of days, and
     * IllegalArgumentException when it is negative.
     */
    public static ActivationCode create(String text) {
        // Surrounding spaces are allowed: " 30 " gives 30 days, and "0" a permanent code.
        int day = Integer.parseInt(text.trim());
        // 0 is valid and means permanent; only negatives are rejected.
        if (day < 0) {
            throw new IllegalArgumentException("negative days: " + day);
        }
        return new ActivationCode(day);
    }

    /**
     * 神马笔记 bundle: codes stored before the activation version existed. They can't be verified
     * here, so they give no activation (null) and the ads stay on.
     */
    public static ActivationCode createShenMaBiJi() {
        // Always null, so callers must treat the result as no activation.
        return null;
    }

    public boolean isPermanent() {
        return mDay == 0;
    }

    public int getDay() {
        return mDay;
    }
}
