/*
 * Downloads a file from a URL into parent/fileName.gif with Ion, shows percent progress in a
 * TextView, and reports through a callback either the saved path or an empty string on failure.
 * Progress is posted to the activity's UI thread before it touches the TextView.
 */
package com.seltania.callscreen.flash.asysn;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.Response;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class DownloadGif{

    public void download(final Activity context, String link, String parent, String fileName,
                         final TextView textView, final DownloadResult downloadResult){
        // The file name always gets a .gif suffix, whatever the URL serves, and the directory
        // given by parent must be writable.
        Ion.with(context).load(link)
                .progress(new ProgressCallback(){
                    @Override
                    public void onProgress(final long downloaded, final long total){
                        context.runOnUiThread(new Runnable(){
                            @Override
                            public void run(){
                                // For example, 512 of 2048 bytes gives 25, shown as "25%". With no
                                // length given (total -1 or 0), it stays at "0%".
                                long percent = total > 0 ? (downloaded*100/total) : 0;
                                textView.setText(percent+"%");
                            }
                        });
                    }
                })
                .write(new File(parent+"/"+fileName+".gif"))
                .withResponse()
                .setCallback(new FutureCallback<Response<File>>(){
                    @Override
                    public void onCompleted(Exception e, Response<File> response){
                        // Ion reports an HTTP error status as a success: it fails here too, and
                        // its body is not kept as a GIF.
                        if(e == null && response.getHeaders().code() != HttpURLConnection.HTTP_OK){
                            response.getResult().delete();
                            e = new IOException(response.getHeaders().message());
                        }
                        // Any failure, whether from the network, the file or the status, shows a
                        // toast and passes an empty string, which is how callers tell failure
                        // apart from a saved path.
                        if(e != null){
                            Toast.makeText(context, "Error downloading files, please check the path or " +
                                    "network connection", Toast.LENGTH_SHORT).show();
                            downloadResult.result("");
                        } else{
                            // On success the callback gets the path of the written file,
                            // parent/fileName.gif.
                            downloadResult.result(response.getResult().toString());
                        }
                    }
                });

    }


    //~ Inner Interfaces ......................................................................................

    public interface DownloadResult{

        /**
         * Receives the saved file's path, or an empty string when the download failed.
         */
        public void result(String link);
    }
}
