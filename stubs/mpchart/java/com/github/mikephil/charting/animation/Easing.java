// Stand-in for MPAndroidChart 2.x Easing: only the option ProdukFragment names.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        EaseOutBack
    }
}
