/*
 * T is Object in the picker adapters, which pass the album name or image path.
 */
package com.renvomex.photoslideshow.CommonData.ImageCreator;

import android.view.View;

/**
 * Told about a tap on an item of one of the image picker's lists, after the adapter has already
 * applied the tap to the selection.
 */
public interface OnItemClickListner<T> {

    void onItemClick(View view, T item);
}
