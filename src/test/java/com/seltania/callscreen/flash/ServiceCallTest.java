/*
 * Drives ServiceCall under Robolectric by setting the shadow TelephonyManager's call state and
 * reading the views it adds to WindowManager. A provider registered under the contacts authority
 * answers the phone lookups and the photo read, so the contact helpers in OtherUntil find one
 * known caller. The tests cover the ringing overlay for a known and an unknown number, its removal
 * on idle or on either button, and how action_change_bg reloads the background from ShareUntil's
 * link. Native graphics give decoded bitmaps their real sizes.
 */
package com.seltania.callscreen.flash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltania.callscreen.flash.custom.MyKon;
import com.seltania.callscreen.flash.srevice.ServiceCall;
import com.seltania.callscreen.flash.until.ShareUntil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

import nl.dionsegijn.konfetti.KonfettiView;
import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceCallTest {

    /** One contact, Ann (id 7, number 5551234), whose photo is the 1x1 test GIF. */
    public static class Contacts extends ContentProvider {

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Checked before the number, because the photo URI's last segment is "photo" and would
            // never match the number anyway.
            if (uri.getPath().equals("/contacts/7/photo")) {
                cursor.addRow(new Object[]{TestSupport.GIF});
            } else if (uri.getLastPathSegment().equals("5551234")) {
                // Only projection[0] is read because OtherUntil's lookup asks for a single column
                // at a time.
                cursor.addRow(new Object[]{projection[0].equals(ContactsContract.PhoneLookup._ID) ? 7 : "Ann"});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded and ready for queries.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private ServiceController<ServiceCall> controller;
    private ShadowWindowManagerImpl windowManager;

    @Before
    public void createService() {
        // With the choreographer paused, frames run only as the looper clock moves, which
        // callState relies on to let the overlay lay out.
        ShadowChoreographer.setPaused(true);
        // Registered before the service is created, so every query the service makes to the
        // contacts authority reaches Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        controller = Robolectric.buildService(ServiceCall.class).create();
        WindowManager manager = (WindowManager) controller.get().getSystemService(Context.WINDOW_SERVICE);
        // The shadow records views as they are added and removed, which is what windows() reads.
        windowManager = Shadow.extract(manager);
    }

    private void callState(int state, String number) {
        TelephonyManager telephony = (TelephonyManager) controller.get().getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow reports the new state to registered listeners, which is how ServiceCall
        // learns of the call.
        shadowOf(telephony).setCallState(state, number);
        // A frame passes, so that the window's first layout lifts its barrier on the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private List<View> windows() {
        return windowManager.getViews();
    }

    /**
     * Reads from the first window; the tests open at most one overlay at a time.
     */
    private String text(int id) {
        return ((TextView) windows().get(0).findViewById(id)).getText().toString();
    }

    /**
     * Requires a BitmapDrawable. The width tells images apart: 1 for the test GIF, more for the
     * placeholder or the background.
     */
    private static int width(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap().getWidth();
    }

    private int photoWidth() {
        return width(((ImageView) windows().get(0).findViewById(R.id.im_photo)).getDrawable());
    }

    @Test
    public void ringingContactShowsNameNumberPhotoAndEffectOnOneOverlayUntilIdle() {
        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // Ringing is reported twice on purpose: a repeated event must not add a second overlay.
        callState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        assertEquals(1, windows().size());
        assertEquals("Ann", text(R.id.tv_name));
        assertEquals("5551234", text(R.id.tv_num));
        // Width 1 is the 1x1 test GIF from the provider, so the contact's own photo was used.
        assertEquals(1, photoWidth());
        MyKon myKon = windows().get(0).findViewById(R.id.my_kon);
        // Nothing is stored in ShareUntil here, so the link is empty and the built-in effect runs.
        assertEquals(1, ((KonfettiView) myKon.getChildAt(0)).getActiveSystems().size());
        View answer = windows().get(0).findViewById(R.id.im_on);

        callState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(windows().isEmpty());
        // The answer button's swing ends with the overlay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // The answer button's rotation is back at 0 after the overlay has gone.
        assertEquals(0f, answer.getRotation(), 0f);
    }

    @Test
    public void unknownCallerShowsTheNumberAloneAndTheButtonsCloseTheOverlay() {
        callState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        // For an unknown caller the number moves into the name field and the number field is left
        // empty.
        assertEquals("5550000", text(R.id.tv_name));
        assertEquals("", text(R.id.tv_num));
        // Wider than 1 means retrieveContactPhoto fell back to the im_avatar placeholder.
        assertTrue(photoWidth() > 1);

        windows().get(0).findViewById(R.id.im_off).performClick();
        assertTrue(windows().isEmpty());

        // Going idle in between lets the next ringing event open a fresh overlay.
        callState(TelephonyManager.CALL_STATE_IDLE, null);
        callState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        windows().get(0).findViewById(R.id.im_on).performClick();
        assertTrue(windows().isEmpty());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Answering sends a media button broadcast, checked as the latest one sent.
        assertEquals(Intent.ACTION_MEDIA_BUTTON, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void changeBgReloadsTheStoredBackground() throws Exception {
        ShareUntil shareUntil = new ShareUntil(controller.get());
        callState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        View overlay = windows().get(0);
        ImageView gif = overlay.findViewById(R.id.gif_view);
        View myKon = overlay.findViewById(R.id.my_kon);
        // im_bg's width is the reference for recognising the default background.
        int background = width(controller.get().getDrawable(R.drawable.im_bg));
        Intent change = new Intent(controller.get(), ServiceCall.class).setAction("action_change_bg");

        shareUntil.putLink(TestSupport.putGif("sky").getPath());
        // Each command gets its own start id; the service reads the link again on every
        // action_change_bg.
        controller.withIntent(change).startCommand(0, 1);
        assertTrue(gif.getDrawable() instanceof GifDrawable);
        assertEquals(View.GONE, myKon.getVisibility());

        // A link to a missing file falls back to im_bg, but the effect stays hidden because the
        // link is not empty.
        shareUntil.putLink("/nowhere/gone.gif");
        controller.withIntent(change).startCommand(0, 2);
        assertEquals(background, width(gif.getDrawable()));
        assertEquals(View.GONE, myKon.getVisibility());

        // Only an empty link brings the built-in effect back over the default background.
        shareUntil.putLink("");
        controller.withIntent(change).startCommand(0, 3);
        assertEquals(background, width(gif.getDrawable()));
        assertEquals(View.VISIBLE, myKon.getVisibility());
    }
}
