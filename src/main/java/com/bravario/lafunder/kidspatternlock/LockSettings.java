/*
 * Runs the lock settings screen. The user sets a backup PIN, opens the pattern screen, and
 * switches the lock and vibration on or off. All values go into the shared "MyPref" preferences,
 * which Locko and MyReceiver read. onCreateView wires the listeners and prepares a WebView ad
 * panel with a close button. onResume then calls initiateViews to load the stored values into the
 * switches and the pattern label. The lock switch keeps its "on" state only while both a pattern
 * and a PIN are stored.
 */
package com.bravario.lafunder.kidspatternlock;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class LockSettings extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code sent with the CreateChangePattern intent. The pattern label is refreshed
     * because onResume re-reads the preferences when this fragment comes back, not by handling the
     * result.
     */
    private static final int PATTERN_CODE = 1001;
    /**
     * Static, so every static method below acts on the close button of whichever fragment instance
     * last ran onCreateView; calling those methods before any view exists would dereference null.
     */
    public  static ImageView closeViewButton;
    public   static  WebView mWebView;

    /**
     * Loads the ad page into the hidden WebView and installs a client that keeps followed links
     * inside that same WebView.
     */
    public static void initWebViewInterstitial(){
        mWebView.loadUrl("http://bestadbid.com/afu.php?zoneid=YOUR_ZONE_ID");
        mWebView.setWebViewClient(new MyWebViewClient());
    }

    public static void showWebViewInterstitial(){
        Log.e("MEGATAG","webview------------");
        AdsLoaderManager.queue = 9;
        mWebView.setVisibility(View.VISIBLE);
        closeViewButton.setVisibility(View.VISIBLE);
    }
    private static class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true makes the WebView handle every link itself
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

    public static void unShowWebViewInterstitial(){
        mWebView.setVisibility(View.GONE);
        closeViewButton.setVisibility(View.GONE);
        // Reloads after hiding, so the next showWebViewInterstitial displays a freshly loaded
        // page.
        initWebViewInterstitial();
    }
    private View view;

    private TextView change;
    private String lock;
    private String pin;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_lock_settings, container, false);
        mWebView = view.findViewById(R.id.web_ad_view);
        // Software layering and JavaScript, including script-opened windows, are set before the
        // first load in initWebViewInterstitial below.
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        closeViewButton=view.findViewById(R.id.false_view_button);
        closeViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                unShowWebViewInterstitial();
            }
        });

        initWebViewInterstitial();

        // Same preferences file that Locko and MyReceiver read. The editor is created once and
        // reused by the listeners; applying it while empty writes nothing.
        sharedPreferences = getActivity().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.apply();

        change = view.findViewById(R.id.change);

        // The PIN row and the pattern label both route to onClick below, which picks the action by
        // view id.
        view.findViewById(R.id.pin).setOnClickListener(this);
        change.setOnClickListener(this);

        ((SwitchCompat) view.findViewById(R.id.lock)).setOnCheckedChangeListener(this);
        ((SwitchCompat) view.findViewById(R.id.vib)).setOnCheckedChangeListener(this);

        return view;
    }

    private void initiateViews() {

        // Read before the switches are set, because setChecked fires onCheckedChanged, which
        // checks these two fields. An empty string here means no pattern or PIN has been stored
        // yet.
        lock = sharedPreferences.getString("lock", "");
        pin = sharedPreferences.getString("pin", "");

        ((SwitchCompat) view.findViewById(R.id.lock)).setChecked(sharedPreferences.getBoolean("locko", false));
        ((SwitchCompat) view.findViewById(R.id.vib)).setChecked(sharedPreferences.getBoolean("vib", true));

        // For example, a fresh install has no "lock" key, so the label reads "Set Pattern".
        if (lock.equals(""))
            change.setText("Set Pattern");
        else
            change.setText("Change Pattern");
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.lock:
                // With a pattern stored but no PIN, the switch is forced back off and "locko"
                // stays unchanged, so MyReceiver will not start the lock.
                if (!lock.equals("") && !pin.equals(""))
                    editor.putBoolean("locko", isChecked).apply();
                else {
                    buttonView.setChecked(false);
                    Toast.makeText(getActivity(), "Set Pattern and Pin First", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.vib:
                // Locko reads this value at creation to turn tactile feedback on the pattern pad
                // on or off; it defaults to true in both places.
                editor.putBoolean("vib", isChecked).apply();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pin:
                showPinDialog();
                break;
            case R.id.change:
                // Opens the pattern editor. The new pattern reaches this screen only through the
                // preference re-read in onResume.
                startActivityForResult(new Intent(getActivity(), CreateChangePattern.class), PATTERN_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        initiateViews();
    }

    private void showPinDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Set Backup Pin");
        builder.setCancelable(true);

        // setView(int) exists only from API 21, so older devices get a view inflated here instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setView(R.layout.dialoge);
        else
            builder.setView(View.inflate(getActivity(), R.layout.dialoge, null));

        // Views are looked up on the dialog after show(), because its content view is created by
        // then.
        final AlertDialog dialog = builder.show();
        final EditText text = dialog.findViewById(R.id.edit);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any entry of four or more characters is stored as typed; Locko later compares
                // the backup PIN against this exact string.
                if (!text.getText().equals("") && text.getText().toString().length() >= 4) {
                    editor.putString("pin", text.getText().toString()).apply();
                    // Updates the field immediately so the lock switch can be enabled without
                    // waiting for onResume to re-read it.
                    pin = text.getText().toString();
                    Toast.makeText(getActivity(), "Done", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else {
                    text.setError("4 digits required");
                }
            }
        });

    }
}
