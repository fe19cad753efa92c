// Stand-in for the image loading library's request options: the placeholder drawable shown when
// the image can't be read.
package com;

public class ImageOptions {
    private int placeholder;

    public ImageOptions placeholder(int drawableRes) {
        placeholder = drawableRes;
        return this;
    }

    int getPlaceholder() {
        return placeholder;
    }
}
