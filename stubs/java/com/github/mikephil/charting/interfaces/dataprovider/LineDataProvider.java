// Stands in for MPAndroidChart's LineDataProvider (handed to a fill formatter; nothing is called on it).
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
