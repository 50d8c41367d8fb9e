/*
 * Holds the listener type that receives a clicked button's text.
 */
package com.elvano.h5sdklib.utils;

public class OtherUtils {

    public interface onButtonClickListener {
        void onClick(String text);
    }
}
