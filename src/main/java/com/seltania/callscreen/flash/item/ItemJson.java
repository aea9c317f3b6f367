/*
 * Holds one theme entry's name, thumbnail and GIF values; the class only reads its fields and
 * never assigns them.
 */
package com.seltania.callscreen.flash.item;

public class ItemJson{

    private String name;
    private String thumb;
    private String gif;

    public String getName(){
        return name;
    }

    public String getThumb(){
        return thumb;
    }

    public String getGif(){
        return gif;
    }
}
