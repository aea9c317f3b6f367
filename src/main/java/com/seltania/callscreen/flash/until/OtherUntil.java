package com.seltania.callscreen.flash.until;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.seltania.callscreen.flash.R;
import com.seltania.callscreen.flash.item.ItemJson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

/**
 * Network, contact and particle helpers shared by the grid, the call screen and MyKon.
 */
public class OtherUntil {

    /**
     * The online catalog: a JSON list of {name, thumb, gif}. It points at the catalog stand-in on
     * this machine (stubs/catalog).
     */
    public static final String URL_CATALOG = "http://localhost:8765/catalog.json";

    private static final int[] COLORS = {Color.YELLOW, Color.MAGENTA, Color.CYAN, Color.WHITE, Color.RED};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads the catalog, or gives null when it cannot be had or read.
     */
    public static ArrayList<ItemJson> getItemJson() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(URL_CATALOG).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), "UTF-8"),
                    new TypeToken<ArrayList<ItemJson>>() {
                    }.getType());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The display name of the contact with this number, or null when there is none.
     */
    public static String getContactName(Context context, String number) {
        Cursor cursor = lookup(context, number, ContactsContract.PhoneLookup.DISPLAY_NAME);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The contact's photo, or the app's placeholder avatar when there is no contact or no photo.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number) {
        Bitmap photo = null;
        Cursor cursor = lookup(context, number, ContactsContract.PhoneLookup._ID);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ContentResolver resolver = context.getContentResolver();
                    Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contact);
                    if (input != null) {
                        photo = BitmapFactory.decodeStream(input);
                        input.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return photo != null ? photo : BitmapFactory.decodeResource(context.getResources(), R.drawable.im_avatar);
    }

    private static Cursor lookup(Context context, String number, String column) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        return context.getContentResolver().query(uri, new String[]{column}, null, null, null);
    }

    /**
     * A cone of particles thrown upward from (x, y), over within MyKon's 4 s.
     */
    public static void hinhNon(KonfettiView view, int x, int y, int size) {
        particles(view, size).setDirection(240, 300).setSpeed(4f, 9f).setPosition(x, y).streamFor(150, 1500);
    }

    /**
     * Particles falling from the top edge across the whole width, over within MyKon's 5 s.
     */
    public static void hoaRoi(KonfettiView view, int size) {
        particles(view, size).setDirection(0, 180).setSpeed(1f, 4f)
                .setPosition(0f, (float) view.getWidth(), -50f, -50f).streamFor(60, 2500);
    }

    /**
     * A burst in every direction from (x, y), over within MyKon's 3 s.
     */
    public static void phaoHoa(KonfettiView view, int x, int y, int size) {
        particles(view, size).setDirection(0, 359).setSpeed(2f, 8f).setPosition(x, y).burst(150);
    }

    private static ParticleSystem particles(KonfettiView view, int size) {
        return view.build()
                .addColors(COLORS)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(size, 5f))
                .setFadeOutEnabled(true)
                .setTimeToLive(2000);
    }
}
