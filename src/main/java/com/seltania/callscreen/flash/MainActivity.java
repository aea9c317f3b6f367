/*
 * Lists call-screen themes in a grid and opens ActivityCall for the one tapped. The list combines
 * three built-in asset entries, files found in the app's .theme folder on external storage, and
 * online themes added later once the fetch finishes, with duplicate names dropped. The entry whose
 * name matches the name stored in ShareUntil is marked as chosen. If none matches, the stored
 * choice falls back to "hoaroi" with an empty link. When ActivityCall returns RESULT_OK, the list
 * is rebuilt from scratch.
 */
package com.seltania.callscreen.flash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.seltania.callscreen.flash.adapter.AdapterTheme;
import com.seltania.callscreen.flash.asysn.GetAllThemeOnline;
import com.seltania.callscreen.flash.dialog.DialogRate;
import com.seltania.callscreen.flash.item.ItemTheme;
import com.seltania.callscreen.flash.srevice.ServiceCall;
import com.seltania.callscreen.flash.until.ShareUntil;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    private ArrayList<ItemTheme> arrTheme;
    private AdapterTheme adapterTheme;
    private ShareUntil shareUntil;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        shareUntil = new ShareUntil(this);
        arrTheme = new ArrayList<>();
        // This is the same folder ActivityCall downloads into, with a trailing slash added.
        path = Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/.theme/";
        loadData();
        initView();
        startService(new Intent(MainActivity.this, ServiceCall.class));
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.bn));
        adView.loadAd(new AdRequest.Builder().build());
        LinearLayout linearLayout = findViewById(R.id.activity_main);
        linearLayout.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void loadData() {
        arrTheme.add(new ItemTheme("hoaroi", "", "file:///android_asset/thumb/im_hr.jpg", 2, false));
        arrTheme.add(new ItemTheme("hinhnon", "", "file:///android_asset/thumb/im_hn.jpg", 2, false));
        arrTheme.add(new ItemTheme("phaohoa", "", "file:///android_asset/thumb/im_ph.jpg", 2, false));
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // listFiles can still return null, for example if the path is not a readable directory, so
        // the check below is needed.
        File[] listFile = dir.listFiles();
        if (listFile != null) {
            for (File fl : listFile) {
                // The name is the file name up to its first dot. For example, "sao.gif" gives
                // "sao" and "a.b.gif" gives "a". Mode 1 with an empty thumbnail sends ActivityCall
                // down its local-file branch.
                ItemTheme itemTheme = new ItemTheme(fl.getName().substring(0, fl.getName().indexOf(".")), fl.getPath(), "", 1, false);
                arrTheme.add(itemTheme);
            }
        }
        // Only the first entry with a matching name is marked, because the loop breaks after it.
        boolean notFound = true;
        for (int i = 0; i < arrTheme.size(); i++) {
            if (arrTheme.get(i).getName().equals(shareUntil.getNameTheme())) {
                arrTheme.get(i).setChoose(true);
                notFound = false;
                break;
            }
        }
        if (notFound) {
            shareUntil.putNameTheme("hoaroi");
            shareUntil.putLink("");
        }
        new GetAllThemeOnline(this) {
            @Override
            protected void onPostExecute(ArrayList<ItemTheme> themes) {
                super.onPostExecute(themes);
                if (themes != null) {
                    // Walking backwards lets remove(i) run without shifting the indices still to
                    // be visited. For example, with three items, removing index 2 leaves indices 1
                    // and 0 unchanged. Any online theme whose name matches a built-in or
                    // downloaded entry is dropped.
                    for (int i = themes.size() - 1; i >= 0; i--) {
                        for (ItemTheme theme : arrTheme) {
                            if (theme.getName().equals(themes.get(i).getName())) {
                                themes.remove(i);
                                break;
                            }
                        }
                    }
                    arrTheme.addAll(themes);
                    // adapterTheme is created in initView, which onCreate calls right after
                    // loadData, so it exists by the time this callback updates the grid.
                    adapterTheme.notifyDataSetChanged();
                }
            }
        }.execute();
    }


    private void initView() {
        GridView gridView = findViewById(R.id.gv_theme);
        adapterTheme = new AdapterTheme(this, 0, arrTheme);
        gridView.setAdapter(adapterTheme);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        Intent intent = new Intent(this, ActivityCall.class);
        // The whole item is sent as JSON for ActivityCall.onNewIntent to decode. Request code 1 is
        // the one onActivityResult checks.
        String data = new Gson().toJson(arrTheme.get(pos));
        intent.putExtra("data", data);
        startActivityForResult(intent, 1);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Cleared first because loadData appends, and it would otherwise duplicate every
            // entry. The notify shows the reloaded list even if the online fetch fails.
            arrTheme.clear();
            loadData();
            adapterTheme.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        DialogRate dialogRate = new DialogRate(this, new DialogRate.DialogCallBack() {
            @Override
            public void callBack() {
                finish();
            }
        });
        // Users who have already rated exit at once. Otherwise the dialog is shown, and its
        // callback closes the activity.
        if (dialogRate.checkRated()) {
            finish();
        } else {
            dialogRate.show();
        }
    }
}
