/*
 * Describes one theme shown in the grid; only the chosen flag can change after construction.
 */
package com.seltania.callscreen.flash.item;

public class ItemTheme{
    //~ Instance fields .......................................................................................

    private String name;
    /**
     * The adapter reads this as a file path, while themes from the online list carry the entry's
     * GIF value here.
     */
    private String link;
    /**
     * Loaded through Glide; an empty value makes the adapter decode the file at link instead.
     */
    private String thumb;
    /**
     * The adapter treats 2 as a MyKon animation theme, with its name picking the effect, and every
     * other value as a GIF theme; the online list uses 1.
     */
    private int mode;
    private boolean choose;


    //~ Constructors ..........................................................................................

    public ItemTheme(String name, String link, String thumb, int mode, boolean choose){
        this.name = name;
        this.link = link;
        this.thumb = thumb;
        this.mode = mode;
        this.choose = choose;
    }


    //~ Methods ...............................................................................................

    public void setChoose(boolean choose){
        this.choose = choose;
    }

    //~ Get methods ...........................................................................................

    public String getName(){
        return name;
    }

    public String getLink(){
        return link;
    }

    public String getThumb(){
        return thumb;
    }

    public int getMode(){
        return mode;
    }

    public boolean isChoose(){
        return choose;
    }

}
