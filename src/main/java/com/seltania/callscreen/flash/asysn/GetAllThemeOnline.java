/*
 * Fetches the online theme list on a background thread while a loading dialog blocks the screen.
 * Each JSON entry becomes a mode 1, unchosen ItemTheme whose link is the entry's GIF value.
 */
package com.seltania.callscreen.flash.asysn;

import android.content.Context;
import android.os.AsyncTask;

import com.seltania.callscreen.flash.dialog.DialogLoading;
import com.seltania.callscreen.flash.item.ItemJson;
import com.seltania.callscreen.flash.item.ItemTheme;
import com.seltania.callscreen.flash.until.OtherUntil;

import java.util.ArrayList;

public class GetAllThemeOnline extends AsyncTask<Void, Void, ArrayList<ItemTheme>>{
    //~ Instance fields .......................................................................................

    private Context context;
    private DialogLoading dialogLoading;


    //~ Constructors ..........................................................................................

    public GetAllThemeOnline(Context context){
        this.context = context;
        // The dialog appears as soon as the task is built, so construct the task on the UI thread
        // just before execute.
        dialogLoading = new DialogLoading(context);
        dialogLoading.show();
    }

    @Override
    protected ArrayList<ItemTheme> doInBackground(Void... voids){
        ArrayList<ItemTheme> itemTheme = new ArrayList<>();
        if(!OtherUntil.isNetworkAvailable(context)){
            // mất mạng trả về null
            return null;
        }
        ArrayList<ItemJson> itemJson = OtherUntil.getItemJson();
        // A null list from getItemJson also yields null, so callers must treat null as a failed
        // fetch and an empty list as having no themes.
        if(itemJson == null){
            return null;
        }
        for(ItemJson x : itemJson){
            ItemTheme theme = new ItemTheme(x.getName(), x.getGif(), x.getThumb(), 1, false);
            itemTheme.add(theme);
        }
        return itemTheme;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemTheme> itemTheme){
        super.onPostExecute(itemTheme);
        // The dialog closes for both null and filled results.
        if(dialogLoading.isShowing()){
            dialogLoading.cancel();
        }
    }
}
