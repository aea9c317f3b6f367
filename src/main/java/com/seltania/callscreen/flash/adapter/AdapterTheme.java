/*
 * Fills each cell of a two-column theme grid with a preview whose size is computed once from the
 * screen width and a margin dimension. Each cell's child views are looked up once and kept in a
 * tag holder, and cells are reused across positions, so every branch sets the visibility of the
 * check mark and the MyKon layer explicitly. Mode 2 themes show the MyKon animation over a plain
 * background when chosen and a Glide thumbnail otherwise. Other modes play the GIF file at
 * getLink() when chosen, and otherwise show either the thumbnail or a crop of the local file.
 */
package com.seltania.callscreen.flash.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.seltania.callscreen.flash.R;
import com.seltania.callscreen.flash.custom.MyKon;
import com.seltania.callscreen.flash.item.ItemTheme;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AdapterTheme extends ArrayAdapter<ItemTheme>{
    //~ Instance fields .......................................................................................

    private int itemWidth;


    //~ Constructors ..........................................................................................

    public AdapterTheme(Context context, int resource, List<ItemTheme> objects){
        super(context, resource, objects);
        float dimen = context.getResources().getDimension(R.dimen.magin_gv);
        // Two columns share the screen with a margin on each side and one between them: for 1080
        // px and a 30 px margin, (1080 - 90) / 2 = 495 px per cell.
        itemWidth = (int) (context.getResources().getDisplayMetrics().widthPixels - 3*dimen)/2;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent){
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_gv, parent, false);
            holder.gifImageView = convertView.findViewById(R.id.gif_view);
            holder.myKon = convertView.findViewById(R.id.my_kon);
            holder.imChoose = convertView.findViewById(R.id.im_choose);
            holder.rl = convertView.findViewById(R.id.rl);
            // The frame keeps a 360:640 portrait ratio, so a 495 px wide cell is 495 * 640 / 360 =
            // 880 px tall. The size is set only when a view is first inflated, since a recycled
            // view already carries it.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, itemWidth*640/360);
            holder.rl.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        ItemTheme theme = getItem(position);
        if(theme != null){
            // Mode 2 themes have no GIF file of their own; when chosen, the MyKon layer draws the
            // effect named by getName() over the plain background.
            if(theme.getMode() == 2){
                if(theme.isChoose()){
                    if(holder.imChoose.getVisibility() == View.GONE){
                        holder.imChoose.setVisibility(View.VISIBLE);
                    }
                    if(holder.myKon.getVisibility() == View.GONE){
                        holder.myKon.setVisibility(View.VISIBLE);
                    }
                    holder.gifImageView.setImageResource(R.drawable.im_bg);
                    holder.myKon.setup(itemWidth, theme.getName());
                    holder.myKon.start();
                } else{
                    if(holder.imChoose.getVisibility() == View.VISIBLE){
                        holder.imChoose.setVisibility(View.GONE);
                    }
                    if(holder.myKon.getVisibility() == View.VISIBLE){
                        holder.myKon.setVisibility(View.GONE);
                    }
                    Glide.with(getContext()).load(theme.getThumb()).into(holder.gifImageView);
                }
            } else{
                if(holder.myKon.getVisibility() == View.VISIBLE){
                    holder.myKon.setVisibility(View.GONE);
                }
                if(theme.isChoose()){ // khi choose theme thì set gif là hình nền
                    if(holder.imChoose.getVisibility() == View.GONE){
                        holder.imChoose.setVisibility(View.VISIBLE);
                    }
                    // A chosen GIF theme plays its full GIF from getLink() as a file path. If
                    // reading fails, the cell shows the plain background.
                    try{
                        GifDrawable drawable =new GifDrawable(theme.getLink());
                        holder.gifImageView.setImageDrawable(drawable);
                    } catch(IOException e){
                        e.printStackTrace();
                        holder.gifImageView.setImageResource(R.drawable.im_bg);
                    }

                } else{
                    if(holder.imChoose.getVisibility() == View.VISIBLE){
                        holder.imChoose.setVisibility(View.GONE);
                    }
                    // With no thumbnail, the image at the file path getLink() is decoded and
                    // center-cropped to 360 x 640 to match the cell ratio; getThumb() must not be
                    // null here.
                    if(theme.getThumb().isEmpty()){
                        Bitmap bitmap = BitmapFactory.decodeFile(theme.getLink());
                        holder.gifImageView.setImageBitmap(ThumbnailUtils.extractThumbnail(bitmap, 360, 640));
                    } else{
                        Glide.with(getContext()).load(theme.getThumb()).into(holder.gifImageView);
                    }
                }
            }
        }
        return convertView;
    }


    /**
     * Caches a cell's child views so that reused views skip the findViewById lookups.
     */
    private class ViewHolder{

        private GifImageView gifImageView;
        private ImageView imChoose;
        private MyKon myKon;
        private RelativeLayout rl;
    }



}
