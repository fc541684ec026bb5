/*
 * Static helpers shared across the app's screens. They open files and store pages through intents,
 * keep one loading dialog and one alert dialog in static fields, style views with fonts bundled
 * under assets, format dates and durations, build JSON and form bodies for uploads and web calls,
 * and delete a test's local rows through DBHelper. Both loading dialogs (showGifLoading and
 * showSVGLoading) first call hideGifLoading, so customProcessing tracks at most one, and
 * hideLoading or hideGifLoading is what later dismisses it. The showDialog overloads all end in
 * one of two full versions that store the alert in the static dialog field, which hideDialog
 * dismisses and clears. Per-user values are read through SharedPrefManager and passed through
 * EDProcess before they go into tokens or request bodies, and crash reports go out with CallAddr
 * to a path under getDomainTwoUrl.
 */
package com.raldanix.android.raldanix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.android.material.snackbar.Snackbar;
import com.raldanix.android.raldanix.R;
import com.raldanix.android.raldanix.customViews.CustomTextviews;
import com.raldanix.android.raldanix.database.DBHelper;
import com.raldanix.android.raldanix.listeners.OnWebServiceResult;
import com.raldanix.android.raldanix.network.CallAddr;
import com.raldanix.android.raldanix.network.NetworkStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the mutable fields below are shared by every caller in the process.
 * The methods that show dialogs, toasts and snackbars must run on the main thread, as the platform
 * requires for any window or view work.
 */
public class CommonUtilities {

    public static final String SENDER_ID = "YOUR_SENDER_ID";
    /**
     * Tag used on log messages.
     */
    static String TAG = CommonUtilities.class.getSimpleName();
    public static final String ID = "id";
    public static final String TYPE = "type";
    public static final String EXTRA_MESSAGE = "message";
    /**
     * These are the preference keys getRegistrationId reads: the stored id, and the version code
     * saved with it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String TITLE_ALERT = "title";
    public static ProgressDialog progress;
    /**
     * This holds the frame animation taken from the loading icon by the last showGifLoading call,
     * and hideGifLoading stops it. It is not reset afterwards, so a later hide calls stop again on
     * the same drawable.
     */
    public static AnimationDrawable loadingGifViewAnim;
    /**
     * This is the single loading dialog being tracked. Each show method replaces it only after
     * hiding the previous one, and hideGifLoading sets it back to null in a finally block, even
     * when dismiss fails.
     */
    public static Dialog customProcessing;
    public static AsyncTask<String, Void, String> asnservice;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static ProgressDialog processing;
    /**
     * The last toast from showToast is kept so the next call can cancel it first. Quick repeated
     * messages then replace one another instead of waiting in the platform's queue.
     */
    private static Toast toast;
    /**
     * This holds the alert from the most recent showDialog. The default click listeners built
     * there read this field when the click happens, so they dismiss whatever dialog it holds at
     * that moment.
     */
    public static AlertDialog dialog;

    public static void openFile(Context context, String path) {

        try {

            File pdfFile = new File(path);

            // Above M, FileProvider maps the File to a content URI under the given authority. That
            // authority string must match the provider declared in the manifest, or getUriForFile
            // throws and the generic catch swallows it.
            if (isAboveM()) {
                _Log(logs.e, "here ", "" + isAboveM());

                // setting fileprovider and targetting Android N and Android O

                Uri path1 = FileProvider.getUriForFile(context,
                        "com.raldanix.android.raldanix.provider", pdfFile);

                Intent intentPdfViewer = new Intent();
                intentPdfViewer.setAction(Intent.ACTION_VIEW);
                intentPdfViewer.setDataAndType(path1, "application/pdf");

                // NO_HISTORY keeps the viewer off the back stack, and GRANT_READ_URI_PERMISSION is
                // what lets the other app read the content URI. This branch adds no NEW_TASK, so
                // the caller should pass an Activity; from any other context the platform refuses
                // the start and the generic catch only prints it.
                intentPdfViewer.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentPdfViewer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intentPdfViewer);

            } else {

                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                // setFlags replaces the flags with NO_HISTORY alone, and NEW_TASK is then added so
                // that a context which is not an Activity can still start the viewer.
                intentUrl.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentUrl);

            }

        } catch (ActivityNotFoundException e) {
            // The fallback inflates the shared alert_dialog layout and finds its buttons by the
            // ids dialog_pos_btn and dialog_neg_btn. openPdfIntent and the seven-argument
            // showDialog use the ids positive and negative instead.
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View view = LayoutInflater.from(context).inflate(
                    R.layout.alert_dialog, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView text = (TextView) view.findViewById(R.id.text);
            final TextView positive = (TextView) view
                    .findViewById(R.id.dialog_pos_btn);
            TextView negative = (TextView) view.findViewById(R.id.dialog_neg_btn);
            final CustomTextviews cross = (CustomTextviews) view
                    .findViewById(R.id.cross);
            // The cross view gets the ICON_FONT asset face, the same treatment the showDialog
            // builders give it.
            setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);

            title.setText("No File Reader Found");
            text.setText("Please install a file from Google Play");
            positive.setText("Install Now");
            negative.setText("Later");

            builder.setView(view);
            positive.setEms(6);
            // This dialog is a local final that hides the static dialog field. Its three listeners
            // therefore always dismiss this very dialog, and hideDialog cannot reach it.
            final AlertDialog dialog = builder.create();

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The dialog is dismissed before the store search intent starts. That intent
                    // has no NEW_TASK flag, so it too relies on the context being an Activity.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse("market://search?q=microsoft%20office"));
                    context.startActivity(intent);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The alert is shown whatever kind of context was passed. openPdfIntent, by contrast,
            // shows its alert only for an Activity.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This works the same way as the String overload but takes the File directly instead of
     * building one from a path. Launch flags, the fallback dialog and the store search all match
     * that overload.
     */
    public static void openFile(Context context, File pdfFile) {

        try {

            if (isAboveM()) {
                _Log(logs.e, "here ", "" + isAboveM());

                // setting fileprovider and targetting Android N and Android O

                Uri path = FileProvider.getUriForFile(context,
                        "com.raldanix.android.raldanix.provider", pdfFile);

                Intent intentPdfViewer = new Intent();
                intentPdfViewer.setAction(Intent.ACTION_VIEW);
                intentPdfViewer.setDataAndType(path, "application/pdf");

                intentPdfViewer.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentPdfViewer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intentPdfViewer);

            } else {

                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                intentUrl.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentUrl);

            }

        } catch (ActivityNotFoundException e) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View view = LayoutInflater.from(context).inflate(
                    R.layout.alert_dialog, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView text = (TextView) view.findViewById(R.id.text);
            final TextView positive = (TextView) view
                    .findViewById(R.id.dialog_pos_btn);
            TextView negative = (TextView) view.findViewById(R.id.dialog_neg_btn);
            final CustomTextviews cross = (CustomTextviews) view
                    .findViewById(R.id.cross);
            setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);

            title.setText("No File Reader Found");
            text.setText("Please install a file from Google Play");
            positive.setText("Install Now");
            negative.setText("Later");

            builder.setView(view);
            positive.setEms(6);
            final AlertDialog dialog = builder.create();

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse("market://search?q=microsoft%20office"));
                    context.startActivity(intent);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The viewer launch is the same as in openFile; only the fallback differs. Its text names a
     * PDF reader, the store search looks for PDF readers, the buttons are found by the ids
     * positive and negative, and the alert is shown only for an Activity context. From an
     * application context, a missing viewer therefore produces no visible message.
     */
    public static void openPdfIntent(Context context, String path) {
        try {
            File pdfFile = new File(path);

            if (isAboveM()) {
                _Log(logs.e, "here ", "" + isAboveM());

                // setting fileprovider and targetting Android N and Android O

                Uri path1 = FileProvider.getUriForFile(context,
                        "com.raldanix.android.raldanix.provider", pdfFile);

                Intent intentPdfViewer = new Intent();
                intentPdfViewer.setAction(Intent.ACTION_VIEW);
                intentPdfViewer.setDataAndType(path1, "application/pdf");

                intentPdfViewer.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentPdfViewer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intentPdfViewer);

            } else {

                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                intentUrl.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intentUrl);

            }
        } catch (ActivityNotFoundException e) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final View view = LayoutInflater.from(context).inflate(
                    R.layout.alert_dialog, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView text = (TextView) view.findViewById(R.id.text);
            final TextView positive = (TextView) view.findViewById(R.id.positive);
            final TextView negative = (TextView) view.findViewById(R.id.negative);
            final CustomTextviews cross = (CustomTextviews) view
                    .findViewById(R.id.cross);
            setTypeface(context, cross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);

            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");

            builder.setView(view);
            positive.setEms(6);
            final AlertDialog dialog = builder.create();

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
                            .parse("market://search?q=pdf%20reader"));
                    context.startActivity(intent);
                }
            });
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // A dialog needs an activity window to attach to, so with any other context the alert
            // is built but never shown.
            if (context != null && context instanceof Activity)
                dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The snackbar is indefinite, so it stays until dismissed or until RETRY is tapped, and the
     * tap goes to the caller's listener. The message TextView is found by the snackbar_text id so
     * its colour can be forced to white, while the action text is red.
     */
    public static void noNetworkRetry(View view, OnClickListener message) {
        Snackbar snackbar = Snackbar
                .make(view, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", message);
        snackbar.setActionTextColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    // To show snack bar error with retry message
    public static void snackErrorRetry(View view, String error,
                                       OnClickListener message) {
        // This looks the same as noNetworkRetry but shows the caller's text instead of the fixed
        // message.
        Snackbar snackbar = Snackbar
                .make(view, error, Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", message);
        snackbar.setActionTextColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Maps each TYPE_FACE constant to a .ttf file under assets/fonts and loads it with
     * Typeface.createFromAsset. CALIBRI has no case of its own and is served by the default
     * branch, as is any constant not listed. A fresh Typeface is made on every call, nothing is
     * cached, and a missing asset file makes createFromAsset throw. A null face throws
     * NullPointerException at the switch.
     */
    public static Typeface getTypeface(Context context, TYPE_FACE face) {
        Typeface type = null;

        String type_string = "";
        switch (face) {
            case BEBAS:
                type_string = "bebas.ttf";
                break;

            case AWESOME:
                type_string = "awesome.ttf";
                break;

            case BEBAS_NUE:
                type_string = "bebas_neue_regular.ttf";
                break;

            case ICOMOON_TEST_PLATFORM:
                type_string = "icomoon_test_platform.ttf";
                break;

            case ICON_FONT:
                type_string = "icomoon.ttf";
                break;

            case ICON_FONT1:
                type_string = "icomoonm.ttf";
                break;

            case B2B_ICONS:
                type_string = "icomoon_b2b.ttf";
                break;

            case ICON_FONT_EXAMPREP:
                type_string = "icomoon_examprep.ttf";
                break;

            case CATEGORY_FONT:
                type_string = "category_icomoon.ttf";
                break;

            case SESSION_FONT:
                type_string = "session_icomoon.ttf";
                break;

            case ICON_FONT_K12:
                type_string = "icomoon_k12.ttf";
                break;
            case ICON_FONT_LOGIN:
                // This asset name is spelled icomooon, which is a different file from ICON_FONT's
                // icomoon.ttf. Each case loads exactly the name written here.
                type_string = "icomooon.ttf";
                break;

            case WEBLYSLEEK_BOLD:
                type_string = "weblysleekuisl.ttf";
                break;
            default:
                type_string = "calibri.ttf";
                break;
        }

        type = Typeface.createFromAsset(context.getAssets(), "fonts/" + type_string);

        return type;
    }

    /**
     * The view is cast to the class named by view_type before the face is applied, so a view_type
     * that doesn't match the real widget throws ClassCastException. style is a Typeface style
     * constant, where 0 means NORMAL. CUSTOMTEXTVIEW has no case: the font is still loaded, but
     * the view is left unchanged.
     */
    public static void setTypeface(Context context, View view,
                                   VIEW_TYPE view_type, TYPE_FACE font, int style) {

        Typeface typeface = getTypeface(context, font);

        switch (view_type) {
            case TEXTVIEW:
                ((TextView) view).setTypeface(typeface, style);
                break;

            case BUTTON:
                ((Button) view).setTypeface(typeface, style);
                break;

            case EDITTEXT:
                ((EditText) view).setTypeface(typeface, style);
                break;

            case RADIOBUTTON:
                ((RadioButton) view).setTypeface(typeface, style);
                break;

            case CHECKBOX:
                ((CheckBox) view).setTypeface(typeface, style);
                break;

            case CHECKEDTEXTVIEW:
                ((CheckedTextView) view).setTypeface(typeface, style);
                break;

            default:
                break;
        }
    }

    /**
     * time_res is read as seconds and divided by 60 into whole minutes; the local called seconds
     * holds that minute count. Exactly 60 gives "1 hr". More than 60 splits into hours and a
     * remainder, so "5400" gives 90, which becomes "1 hr(s) 30 min(s)", and "7200" gives "2 hr(s)
     * 0 min(s)". Less than 60 gives minutes only, so "150" gives "2 min(s)" and the leftover 30
     * seconds is dropped. Input that isn't a number returns null.
     */
    public static String convertTime(String time_res) {
        String timeToDisplay = null;
        try {

            int seconds = (int) ((Integer.parseInt(time_res)) / 60);

            if (seconds == 60) {

                timeToDisplay = (seconds / 60) + " hr";

            } else if (seconds > 60) {
                timeToDisplay = (seconds / 60) + " hr(s) " + (seconds % 60) + " min(s)";
            } else {

                timeToDisplay = (seconds) + " min(s)";

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return timeToDisplay;
    }

    /**
     * Builds <external storage>/Android/data/<package>/files/<type> and adds "/name" when name is
     * not empty. For example, type "pdf" with name "a.pdf" ends in "/files/pdf/a.pdf". name must
     * not be null, because equals is called on it.
     */
    public static String getPath(Context context, String type, String name) {
        String path = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/" + type;
        if (name.equals("")) {
            return path;
        } else {
            String fullPath;
            fullPath = path + File.separator + name;
            return fullPath;
        }
    }

    /**
     * Creates dir together with any missing parent folders when no directory exists there yet. The
     * boolean that mkdirs returns is ignored, so a failure, including a plain file already sitting
     * at that path, goes unnoticed.
     */
    public static void dirChecker(String dir) {

        File f = new File(dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }


    /**
     * A null view, or a view with no context, returns quietly instead of letting Snackbar.make
     * fail.
     */
    public static void showSnack(View v, String message) {

        if (v == null || v.getContext() == null) {
            return;
        }

        Snackbar.make(v, message, Snackbar.LENGTH_LONG).show();

    }

    /**
     * The keyboard is closed through the window token of the focused view, so with nothing focused
     * the method does nothing. HIDE_NOT_ALWAYS leaves the keyboard up if it was opened with
     * SHOW_FORCED. Every exception, including a null activity, is swallowed.
     */
    public static void hideKeyboard(Activity context) {
        try {
            View view = context.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the stored id only if it is non-empty and the version code saved beside it equals
     * the app's current versionCode; otherwise it returns "". A missing version reads as
     * Integer.MIN_VALUE, which can never equal a positive version code, so an id saved without a
     * version is treated as absent.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGcmPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (!TextUtils.isEmpty(registrationId)) {
            // Check if app was updated; if so, it must clear the registration ID
            // since the existing regID is not guaranteed to work with the new
            // app version.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                    Integer.MIN_VALUE);
            int currentVersion = getAppVersion(context);
            if (registeredVersion != currentVersion) {
                return "";
            }

        } else {
            return "";
        }

        return registrationId;
    }

    /**
     * The preferences file is named after the simple class name of the context passed in. Values
     * written from one Activity therefore cannot be read back through another Activity or through
     * the application context.
     */
    public static SharedPreferences getGcmPreferences(Context context) {

        return context.getSharedPreferences(context.getClass().getSimpleName(),
                Context.MODE_PRIVATE);
    }


    /**
     * Tries the market: details URI first, then the web details page, then shows a toast. Each
     * fallback is decided by initActivity returning false, and the same Intent is reused with only
     * its data changed.
     */
    public static void rateAppOnClick(Context mContext) {

        String package_name = mContext.getPackageName();

        Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
        marketLaunch.setData(Uri.parse("market://details?id=" + package_name));
        boolean marketFound = initActivity(mContext, marketLaunch);

        if (!marketFound) {
            marketLaunch.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + package_name));
            marketFound = initActivity(mContext, marketLaunch);
        }

        if (!marketFound) {
            Toast.makeText(mContext,
                    "Could not open Android market, please install the market app.",
                    Toast.LENGTH_SHORT).show();

        }
    }


    /**
     * Only ActivityNotFoundException becomes false. Any other failure from startActivity, such as
     * starting from a context that is not an Activity without NEW_TASK, still reaches the caller.
     */
    public static boolean initActivity(Context context, Intent i) {
        try {
            context.startActivity(i);
            return true;
        } catch (android.content.ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * The package manager always knows the app's own package, so NameNotFoundException is not
     * treated as a normal result and is rethrown as an unchecked exception.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * versionName comes straight from the manifest and can be null if the manifest sets none.
     */
    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID and returns "" if reading it throws.
     */
    public static String deviceID(Context context) {
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android_id;
    }

    /**
     * msg is accepted but never displayed. All three overloads go to showGifLoading, and this one
     * lets back cancel the dialog (and with it the service) while an outside touch does not.
     */
    public static void showLoading(Context context, String msg, CallAddr service,
                                   boolean isDialogCancellable) {
        showGifLoading(context, service, isDialogCancellable, false);
    }

    /**
     * isProgress is passed as the cancellable flag, no service is attached, and touching outside
     * never closes the dialog.
     */
    public static void showLoading(Context context, String msg, boolean isProgress) {
        showGifLoading(context, null, isProgress, false);
    }

    /**
     * This is the full form: it passes the service to cancel and both ways of closing the dialog
     * straight through.
     */
    public static void showLoading(Context context, CallAddr service,
                                   String msg, boolean isDialogCancellable, boolean isTouchOut) {
        showGifLoading(context, service, isDialogCancellable, isTouchOut);
    }

    /**
     * The previous loading dialog is hidden first so that customProcessing only ever refers to
     * one. The icon's background must be an AnimationDrawable because it is cast to that type; it
     * is stored in loadingGifViewAnim so hideGifLoading can stop it. When the dialog is cancelled
     * by back or an outside touch, whichever the flags allow, service.cancel(true) runs if a
     * service was given. A null context returns before anything is touched, so the old dialog
     * stays up.
     */
    private static void showGifLoading(Context context, final CallAddr service, boolean isDialogCancellable, boolean isTouchOut) {
        if (context == null) {
            return;
        }

        hideGifLoading();
        customProcessing = new Dialog(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View customProcessingView = inflater.inflate(
                R.layout.loading_layout, null);
        LinearLayout customProcessingRootLayout = (LinearLayout) customProcessingView.findViewById(R.id.loading_layout);
        customProcessingRootLayout.setVisibility(View.VISIBLE);
        ImageView imageView = (ImageView) customProcessingRootLayout.findViewById(R.id.loading_icon);
        imageView.setBackgroundResource(R.drawable.loading_anim);
        CommonUtilities.loadingGifViewAnim = (AnimationDrawable) imageView.getBackground();
        try {

            customProcessing.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customProcessing.setContentView(customProcessingView);
            customProcessing.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customProcessing.setCancelable(isDialogCancellable);
            customProcessing.setCanceledOnTouchOutside(isTouchOut);
            customProcessing
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            if (service != null) {
                                service.cancel(true);
                            }
                        }
                    });
            // The dialog is shown straight away, and the block below shows it again only if it is
            // still not showing. Showing from an activity that is finishing or already gone makes
            // the window manager throw, and the catch only prints that.
            customProcessing.show();
            loadingGifViewAnim.start();

            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (customProcessing != null && !customProcessing.isShowing()) {
                    customProcessing.show();

                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Follows the same single-dialog flow as showGifLoading, but the content is a WebView
     * rendering inline HTML that embeds a remote SVG by its URL. The image therefore needs the
     * network, and offline the dialog shows an empty transparent page. loadingGifViewAnim is not
     * set here, so hideGifLoading will stop whichever animation the last GIF loader left behind.
     */
    public static void showSVGLoading(Context context, final CallAddr service, boolean isDialogCancellable, boolean isTouchOut) {
        if (context == null) {
            return;
        }

        hideGifLoading();
        customProcessing = new Dialog(context);
        WebView wv = new WebView(context);
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        WebSettings webSettings = wv.getSettings();
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptEnabled(true);

        String data = "<!DOCTYPE html><html><body style = \"text-align:center\"><img " +
                "src= http://testportal.example/site_images/mailerImages/portal_lod-1.svg" +
                " alt=\"pageNo\" width=\"35%\"></body></html>";

        // The HTML is loaded from a string with no base URL or history URL. The img src is an
        // absolute URL, so it needs no base to resolve.
        wv.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
        // Returning true after view.loadUrl keeps any navigation inside this WebView instead of
        // handing it to an outside browser.
        wv.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        try {

            customProcessing.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customProcessing.setContentView(wv);
            customProcessing.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            customProcessing.setCancelable(isDialogCancellable);
            customProcessing.setCanceledOnTouchOutside(isTouchOut);
            customProcessing
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface arg0) {
                            if (service != null) {
                                service.cancel(true);

                            }
                        }
                    });
            customProcessing.show();

            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                if (customProcessing != null && !customProcessing.isShowing()) {
                    customProcessing.show();

                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The finally block always sets customProcessing to null. Even when dismiss throws, for
     * example after its activity was destroyed, the next show call starts from a clean state.
     */
    public static void hideGifLoading() {
        try {
            if (loadingGifViewAnim != null)
                loadingGifViewAnim.stop();
            if (customProcessing != null && customProcessing.isShowing()) {
                customProcessing.dismiss();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            customProcessing = null;
        }
    }

    /**
     * This is an alias kept so callers can pair it with showLoading; it does exactly what
     * hideGifLoading does.
     */
    public static void hideLoading() {
        hideGifLoading();
    }

    /**
     * Builds an alert from alert_dialog that back cannot close. An empty title hides the title,
     * separator and cross together, and a null title throws. Only buttonType 2 keeps both buttons.
     * Empty or null button texts fall back to "OK" and "Cancel". A null listener makes the
     * positive button simply dismiss; a supplied listener replaces that, so it has to close the
     * dialog itself, for instance through hideDialog. A null context returns at once.
     */
    public static void showDialog(final Context cont, final String title,
                                  String body, final OnClickListener listener, int buttonType, String positiveText, String negativeText) {
        if (cont == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        LayoutInflater inflater = LayoutInflater.from(cont);
        View dialogView = inflater.inflate(
                R.layout.alert_dialog, null);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.title);
        View viewLine = dialogView.findViewById(R.id.header_separator);
        TextView tvCross = (TextView) dialogView.findViewById(R.id.cross);
        TextView tvBody = (TextView) dialogView.findViewById(R.id.text);
        TextView tvPos = (TextView) dialogView.findViewById(R.id.positive);
        TextView tvNeg = (TextView) dialogView.findViewById(R.id.negative);
        CommonUtilities.setTypeface(cont, tvCross, VIEW_TYPE.TEXTVIEW, TYPE_FACE.ICON_FONT, 0);
        if (title.equals("")) {
            tvTitle.setVisibility(View.GONE);
            viewLine.setVisibility(View.GONE);
            tvCross.setVisibility(View.GONE);
        }
        tvTitle.setText(title);
        tvBody.setText(body);
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = "OK";
        }
        tvPos.setText(positiveText);

        // With one button, the positive button's width is set to 0 with weight 0.5 and the height
        // to button_height. The parent LinearLayout then sizes it by weight, and the negative
        // button is removed from layout.
        if (buttonType != 2) {
            int height = (int) cont.getResources().getDimensionPixelSize(R.dimen.button_height);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, height, 0.5f);
            params.setMargins(0, 0, 0, 0);
            tvPos.setLayoutParams(params);
            tvNeg.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(negativeText)) {
            negativeText = "Cancel";
        }
        tvNeg.setText(negativeText);

        builder.setCancelable(false);
        builder.setView(dialogView);
        // This overwrites the static field without dismissing a dialog that may still be on
        // screen. Only the nine-argument overload hides the previous dialog first.
        dialog = builder.create();
        if (listener == null)
            tvPos.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        else
            tvPos.setOnClickListener(listener);
        tvNeg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        tvCross.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        try {
            // The dialog is shown only for an Activity that is not finishing; with any other
            // context it is built but never shown.
            if (cont instanceof Activity && !((Activity) cont).isFinishing()) {
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * First dismisses and clears any dialog held in the static field, then builds from
     * dialog_view. type 0 hides the cross; any other value shows it. body is parsed as HTML, so
     * tags such as <b> render, while a stray < or & in plain text may be changed. listener1 and
     * listener2 each replace the default dismiss on their button. cont must be a live Activity,
     * because there is no null or finishing check before show.
     */
    public static void showDialog(final Context cont, final String title,
                                  String body, final OnClickListener listener1, final OnClickListener listener2,
                                  int buttonType, String positiveText, String negativeText, int type) {

        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(cont);
        LayoutInflater inflater = LayoutInflater.from(cont);
        View dialogView = inflater.inflate(
                R.layout.dialog_view, null);

        View dialog_view_title = dialogView.findViewById(R.id.dialog_view_title);
        CustomTextviews dialog_title_text = (CustomTextviews) dialog_view_title.findViewById(R.id.dialog_title_text);
        CustomTextviews cross_icon = (CustomTextviews) dialog_view_title.findViewById(R.id.cross_icon);
        dialog_title_text.setCustomTypeface(TYPE_FACE.WEBLYSLEEK_BOLD, 0);

        TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
        Button dialog_pos_btn = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
        Button dialog_neg_btn = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
        // The message and both buttons use CALIBRI, which getTypeface loads through its default
        // branch.
        CommonUtilities.setTypeface(cont, dialog_message, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(cont, dialog_pos_btn, VIEW_TYPE.BUTTON, TYPE_FACE.CALIBRI, 0);
        CommonUtilities.setTypeface(cont, dialog_neg_btn, VIEW_TYPE.BUTTON, TYPE_FACE.CALIBRI, 0);

        cross_icon.setCustomTypeface(TYPE_FACE.ICON_FONT, 0);
        dialog_title_text.setCustomTypeface(TYPE_FACE.WEBLYSLEEK_BOLD, 0);

        if (type == 0)
            cross_icon.setVisibility(View.GONE);
        else
            cross_icon.setVisibility(View.VISIBLE);

        // The cross icon sits inside dialog_view_title, so an empty title hides it as well,
        // whatever type asks for.
        if (title.equals("")) {
            dialog_view_title.setVisibility(View.GONE);
        }
        dialog_title_text.setText(title);
        // From API 24, fromHtml takes a mode, and FROM_HTML_MODE_LEGACY keeps the same output as
        // the one-argument call used on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            dialog_message.setText(Html.fromHtml(body,
                    Html.FROM_HTML_MODE_LEGACY));
        } else {
            dialog_message.setText(Html.fromHtml(body));
        }
        if (TextUtils.isEmpty(positiveText)) {
            positiveText = "OK";
        }
        dialog_pos_btn.setText(positiveText);

        // Any value other than 2 hides the negative button. Unlike the seven-argument overload,
        // the positive button's inflated layout is left as it is.
        if (buttonType != 2) {
            dialog_neg_btn.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(negativeText)) {
            negativeText = "Cancel";
        }
        dialog_neg_btn.setText(negativeText);

        builder.setView(dialogView);
        dialog = builder.create();
        // Neither back nor a touch outside can close this alert; only its buttons, the cross or
        // hideDialog can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        if (listener1 == null)
            dialog_pos_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        else
            dialog_pos_btn.setOnClickListener(listener1);
        if (listener2 == null)
            dialog_neg_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
        else
            dialog_neg_btn.setOnClickListener(listener2);
        cross_icon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Guards against a null context, then forwards with null button texts so the "OK" and "Cancel"
     * defaults apply.
     */
    public static void showDialog(final Context cont, final String title,
                                  String body, final OnClickListener listener, int buttonType) {

        if (cont == null) {
            return;
        }

        CommonUtilities.showDialog(cont, title, body, listener, buttonType, null, null);
    }

    /**
     * There is no null check here, because the overload it calls returns early on a null context.
     */
    public static void showDialog(final Context cont, final String title,
                                  String body, int buttonType) {
        CommonUtilities.showDialog(cont, title, body, null, buttonType);
    }

    /**
     * buttonType 1 gives a single positive button that only dismisses.
     */
    public static void showDialog(final Context cont, final String title,
                                  String body) {

        if (cont == null) {
            return;
        }

        CommonUtilities.showDialog(cont, title, body, null, 1);
    }

    /**
     * The finally block always clears the field, so a dismiss that throws still leaves no stale
     * reference behind.
     */
    public static void hideDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            dialog = null;
        }
    }

    /**
     * Cancels the previous toast so quick calls replace it rather than queue behind it. The new
     * toast is created for any context but shown only for an Activity, so from an application
     * context it is stored and never displayed.
     */
    public static void showToast(Context cont, String msg) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(cont, msg, Toast.LENGTH_SHORT);
            if (cont != null && cont instanceof Activity) {
                toast.show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the option selector passed to _Log.
     */
    public enum logs {
        e, v, i, w, wtf
    }

    /**
     * Tells setTypeface which widget class to cast the view to. CUSTOMTEXTVIEW has no case there,
     * so the view is left untouched.
     */
    public enum VIEW_TYPE
    {
        TEXTVIEW, BUTTON, EDITTEXT, RADIOBUTTON, CHECKBOX, CHECKEDTEXTVIEW, CUSTOMTEXTVIEW    
    }
    
    /**
     * Each constant picks one asset file in getTypeface, and CALIBRI is served by the default
     * branch.
     */
    public enum TYPE_FACE {
        CALIBRI, ICON_FONT, BEBAS, AWESOME, BEBAS_NUE, ICON_FONT_LOGIN, ICOMOON_TEST_PLATFORM, B2B_ICONS, WEBLYSLEEK_BOLD, ICON_FONT_EXAMPREP, ICON_FONT_K12, ICON_FONT1, CATEGORY_FONT, SESSION_FONT
    }

    /**
     * Identifies a web call. sendErrorReport sends the constant's name as the "type" form field,
     * so renaming a constant changes the text the server receives.
     */
    public enum SERVICE_TYPE {
        LOGIN, TEST_HISTORY, MONTHLY_STAT, VIEW_ATTENDANCE, MY_ASSIGNED_TESTS, STUDENT_BATCH, FACULTY_LIST,
        POST_FEEDBACK, SEND_REG_ID, DOWNLOAD_SERVICE, GET_PDF_LINK, TYPES, TYPED_TESTS, COURSES, GET_SUBCOURSE,
        GET_VIDEOS, GET_TESTS, GET_NOTES, LOAD_TEST, GET_FILE_DOWNLOADLINK, BRIEF_ANALYSIS, TEST_ATTEMTED,
        GENERATE_TTAKEN, CHANGE_PASSWORD, LOGOUT, SCORE_CARD_GMAT, FRIENDS_COMPARISON, GET_SECTIONAL_ANALYSIS,
        TEST_ATTEMPTED, TEST_TYPE, GET_TIME_ANALYSIS, GENERATE_NEW_TTAKEN, GK_UPDATES, GET_TOPICS, ERROR_REPORT,
        OPEN_TESTS, EXAM_LEVEL_ID, GET_SUBCATS, TEST_LIST, SERVICE_LEAVE_RECORDS, SERVICE_FEED_BACK_BATCH,
        GET_COURSE_ATTENDANCE, SERVICE_APPLY_LEAVE, SUB_GK_UPDATES, MARK_AS_CORRECT, REMEDIAL_TAB_LIST,
        REMEDIAL_OVERALL, REMEDIAL_GENERATE, REMEDIAL_TESTWISE, COMMON_URL, QUESTION_DETAIL, HISTORY_TAB,
        CHECK_LOGIN_CLIENT, GET_ALL_NOTIFICATION, GET_NOTIFICATION_DETAIL, GET_NOTIFICATION_COUNTER,
        USER_LOGIN_LINK, FEEDBACK_OPTIONS, SUBMIT_FEEDBACK, MARK_ERROR_QUES, BARCODE_BOOK, FORGOT_PASSWORD,
        GMAIL_LOGIN, FACEBOOK_LOGIN, SIGNUP_SERVICE, VERIFY_CODE, SEND_VERIFICATION_CODE, MAIN_CAT_LIST,
        COURSE_ENROLLMENT, MOBILE_VERIFY_FCM, POST_DOUBT, VOCKET_WORD_LIST, PDF_LIST_SERVICE, SEARCH_TEST,
        GET_COMMENTS, TEST_LIST_SERVICE, VIDEO_LIST_SERVICE, FREE_TEST_SERVICE, BANNER_SERVICE,
        EXAM_SUB_LEVEL_SERVICE, EXAM_LEVEL_TOPIC_SERVICE, EXAM_LEVEL_SERVICE, ENABLE_SOLUTION, ONLINE_SESSIONS
    }

    // Logging output is disabled; only the message length is evaluated for errors.
    public static void _Log(logs option, String tag, String message) {

        // Every caller still builds its message argument, concatenation included. A null option,
        // or a null message with option e, throws NullPointerException.
        switch (option) {
            case e:
                message.length();
                break;

            case v:
                break;
            case i:
                break;
            case w:
                break;
            case wtf:
                break;
        }
    }

    public static int currentSDK() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static DBHelper getDBObject(Context context) {
        return DBHelper.getInstance(context);
    }

    /**
     * getExternalFilesDir(null) can return null when shared storage is not available, and string
     * concatenation then begins the result with the text "null".
     */
    public static String externalPath(Context context) {
        return context.getExternalFilesDir(null)
                + context.getApplicationContext().getPackageName()
                + "/files/";
    }

    /**
     * Shrinks v from its current measured height to zero and sets it GONE on the last frame. The
     * duration is the height in dp read as milliseconds, so 300 px at density 2.0 gives 150 ms.
     * The view must already be measured; a measured height of 0 gives a zero-length animation.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                // On the final frame the view is hidden rather than resized, so its layout height
                // keeps the last small value computed. expand resets it to 0 before growing.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);

                } else {
                    ViewGroup.LayoutParams lp = v.getLayoutParams();
                    lp.height = initialHeight
                            - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            // Returning true tells the animation system that the view's bounds change on every
            // frame, so the parent lays out again.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        int duration = (int) (initialHeight / v.getContext().getResources()
                .getDisplayMetrics().density);
        a.setDuration(duration);

        v.startAnimation(a);
    }

    /**
     * v.measure receives FILL_PARENT and WRAP_CONTENT, and the measured height becomes the target.
     * The view then starts visible at height 0 and grows linearly. On the last frame the height
     * becomes WRAP_CONTENT so later content changes can resize it. The duration follows collapse's
     * rule: 200 px at density 2.0 gives 100 ms.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targettHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targettHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        int duration = (int) (targettHeight / v.getContext().getResources()
                .getDisplayMetrics().density);
        a.setDuration(duration);

        v.startAnimation(a);
    }

    /**
     * Returns true only when the JSON has "success" equal to 1. org.json's getInt also accepts the
     * string "1". Invalid JSON, a missing key or a value that isn't a number all give false.
     */
    public static boolean checkSuccess(String data) {
        boolean flag = false;
        try {
            JSONObject response = new JSONObject(data);
            flag = response.getInt("success") == 1 ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * Falls back to "Something went wrong" when data isn't JSON or has no "message". getString
     * turns other value types into text, so a number comes back as its digits.
     */
    public static String checkErrorMessage(String data) {
        String errMsg = "Something went wrong";
        try {
            JSONObject obj = new JSONObject(data);
            errMsg = obj.getString("message");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return errMsg;
    }

    /**
     * On Lollipop and later the window must draw system bar backgrounds and must not be
     * translucent for setStatusBarColor to take effect. Below Lollipop nothing changes.
     */
    public static void changeStatusbar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.dark_status_bar_color));
        }
    }

    /**
     * Turns "yyyy-MM-dd HH:mm:ss" into "MMM dd, yyyy" with English month names, whatever the
     * device language. parse reads only a matching prefix, so extra text after the seconds is
     * ignored. Any failure, null included, returns null.
     */
    public static String dateFormatter(String dateString) {
        try {
            Date date0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).
                    parse(dateString);
            String required_format_date = new SimpleDateFormat("MMM dd, yyyy",
                    Locale.ENGLISH).format(date0).toString();

            return required_format_date;

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Each unit is the total of that unit minus what the larger units already hold. For example,
     * 90,061,000 ms is 1 day, 1 h, 1 min and 1 s, giving "1 day 01:01:01". Hours appear only when
     * non-zero, so 3,725,000 ms gives "01:02:05", and 86,461,000 ms gives "1 day 01:01", read as
     * minutes:seconds.
     */
    public static String timeCalculate(long timeInMilliseconds) {
        long days = timeInMilliseconds / 1000 / 60 / 60 / 24;
        long hours = timeInMilliseconds / 1000 / 60 / 60
                - days * 24;
        long minutes = timeInMilliseconds / 1000 / 60 - days
                * 24 * 60 - hours * 60;
        long seconds = timeInMilliseconds / 1000 % 60;
        String day = "";

        if (days == 1) {

            day = String.format(Locale.ENGLISH, "%d day ", days);

        } else if (days > 1) {
            day = String.format(Locale.ENGLISH, "%d days ", days);

        }

        String dayHour = "";

        if (hours > 0) {
            dayHour = String.format(Locale.ENGLISH, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            dayHour = String.format(Locale.ENGLISH, "%02d:%02d", minutes, seconds);

        }

        return day + dayHour;
    }

    /**
     * Builds the upload JSON for one test from local data. The user name comes from preferences,
     * test metadata from test_info, and one object per test_details row in id order. testWhere
     * matches test_id with LIKE, so % or _ inside an id act as wildcards. A null or empty cursor
     * makes the do-while read from an invalid row and throw, which the catch turns into "". The
     * cursor is closed in finally in every case.
     */
    public static String genUploadData(Context mContext, String test_id, int test_type, String challenge_id, String test_taken, String WhichCategory) {
        String result = "";
        Cursor cur = null;
        try {

            JSONObject jsonObject = new JSONObject();
            String user_id = SharedPrefManager.getPrefVal(mContext, "user_id");
            DBHelper dbHelper = getDBObject(mContext);
            String[] cols = {"question_id", "time", "answer_given", "result", "correct", "section_no", "ques_type"};
            // sqlQuote wraps both values in single quotes and escapes them, so ids containing
            // quotes cannot break the WHERE clause.
            String testWhere = "test_id like " + sqlQuote(test_id) + " AND user_id = " + sqlQuote(user_id);
            cur = dbHelper.getTableRecords("test_details",
                    cols, testWhere, "id");


            String test_name = dbHelper.getValue("test_info", "test_name",
                    testWhere);

            String username = SharedPrefManager.getPrefVal(mContext, "name");

            String start_time = dbHelper.getValue("test_info", "stamptime",
                    testWhere);
            String rating = dbHelper.getValue("test_info", "rating",
                    testWhere);
            String comment = dbHelper.getValue("test_info", "comment",
                    testWhere);
            // "C1" or "C2", in any letter case, is sent as category "0"; every other value passes
            // through as it is.
            String[] particularCats = {"C1", "C2"};
            String category = WhichCategory;
            if (WhichCategory.equalsIgnoreCase(particularCats[0]) || WhichCategory.equalsIgnoreCase(particularCats[1])) {
                category = "0";
            }

            //KEY WHICH CATEGORY ==== IF TEST TYPE ==3 ADD SOME EXTRA FIELD
            String str = "";
            // For test_type 3 the extra fields are added as text onto the category value rather
            // than as separate keys. For example, category "5", test_taken "T" and challenge_id
            // "X" give: 5 test_type = "3" test_taken = "T" challenge_id = "X".
            if (test_type == 3) {
                str = " test_type = " + "\"" + test_type + "\"" + " test_taken = " + "\"" + test_taken + "\"" + " challenge_id = " + "\"" + challenge_id + "\"";
            }

            //PUT KEYS IN JSONOBJECT
            jsonObject.put("username", username);
            jsonObject.put("name", test_name);
            jsonObject.put("id", test_id);
            jsonObject.put("ip", "");
            jsonObject.put("starttime", start_time);
            jsonObject.put("WhichCategory", category + str);

            //PUT RATING AND COMMENT IF VALUES ARE PRESENT
            if (!(test_id.contains("gen") || test_type != 1)
                    && !TextUtils.isEmpty(comment) && !TextUtils.isEmpty(rating)
                    && !comment.equalsIgnoreCase("NA") && !rating.equalsIgnoreCase("NA")) {
                // This is reached only when test_id has no "gen", test_type is exactly 1, and both
                // comment and rating are non-empty and not "NA" in any letter case.
                jsonObject.put("comment", comment);
                jsonObject.put("rating", rating);
            }

            JSONArray jsonArray = new JSONArray();
            if (cur != null) cur.moveToFirst();

            do {
                JSONObject jsonqry = new JSONObject();
                // Columns are looked up by name on each row, so these names must stay the same as
                // the entries in cols.
                jsonqry.put("sec_no", cur.getInt(cur.getColumnIndex("section_no")));
                jsonqry.put("type", cur.getInt(cur.getColumnIndex("ques_type")));
                jsonqry.put("qid", cur.getInt(cur.getColumnIndex("question_id")));
                jsonqry.put("useranswer", cur.getString(cur.getColumnIndex("answer_given")));
                jsonqry.put("correctanswer", cur.getString(cur.getColumnIndex("correct")));
                jsonqry.put("result", cur.getInt(cur.getColumnIndex("result")));
                jsonqry.put("time", cur.getInt(cur.getColumnIndex("time")));

                jsonArray.put(jsonqry);

            } while (cur.moveToNext());
            jsonObject.put("questions", jsonArray);

            result = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) cur.close();
        }
        return result;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and returns the day of month and short month name on two lines,
     * such as "05\nMar". These formats use the default locale, so the month follows the device
     * language. A ParseException returns "", but a null input throws NullPointerException out of
     * parse because only ParseException is caught.
     */
    public static String getRequiredDate(String createdOn) {
        String result = "";
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat date_only = new SimpleDateFormat("dd");
        SimpleDateFormat month_only = new SimpleDateFormat("MMM");

        try {

            Date testdate = dateFormat.parse(createdOn);

            result = date_only.format(testdate) + "\n" + month_only.format(testdate);
        } catch (ParseException e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "CommonUtil", Log.getStackTraceString(e));
        }
        return result;
    }

    /**
     * Returns local midnight of the given "yyyy-MM-dd" day, in the default time zone, as epoch
     * milliseconds. Any failure returns 0.
     */
    public static long convertDate(String my_date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        long timeInMilliseconds = 0;
        try {
            timeInMilliseconds = format.parse(my_date).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeInMilliseconds;
    }

    /**
     * Formats now as a date and parses it back, which removes the time of day and yields today's
     * local midnight in milliseconds.
     */
    public static long getCurrDate() {
        return convertDate(getCurrentDate());
    }

    public static String getCurrentDate() {

        Date today = new Date();

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        return df.format(today);

    }


    /**
     * Styled like noNetworkRetry but with no RETRY action, and it disappears after the long
     * duration.
     */
    public static void noNetwork(View view) {
        Snackbar snackbar = Snackbar.make(view, "No internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    /**
     * Expects "MMM dd,yyyy" with English month names and returns "yyyy-MM-dd", or null if parsing
     * fails.
     */
    public static String simpleDateFormatterNewReverse(String s) {
        try {
            Date date0 = new SimpleDateFormat("MMM dd,yyyy", Locale.ENGLISH).
                    parse(s);
            String required_format_date = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.ENGLISH).format(date0).toString();

            return required_format_date;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes one user's rows for one test from the local test tables. When deleteTtakenTable is
     * false, the test_info condition gains the DTflag test, giving for example "test_id = 'x'  AND
     * DTflag = 'Y'  AND user_id= 'u'". test_info rows are then removed only if DTflag is 'Y',
     * while the other tables are cleared in either case.
     */
    public static void deleteTestAllTables(Context context, String tid, String user_id, boolean deleteTtakenTable) {
        DBHelper dbHelper = CommonUtilities.getDBObject(context);
        String condition = deleteTtakenTable ? "" : "DTflag = 'Y'  AND ";
        String quotedTid = sqlQuote(tid);
        String quotedUserId = sqlQuote(user_id);

        dbHelper.deleteRecords("test_json", "test_id = " + quotedTid
                + " AND user_id= " + quotedUserId, null);
        dbHelper.deleteRecords("test_info", "test_id = " + quotedTid + "  AND " +
                condition + "user_id= " + quotedUserId, null);
        dbHelper.deleteRecords("resume_test", "test_id = " + quotedTid
                + " AND user_id= " + quotedUserId, null);
        dbHelper.deleteRecords("ttaken_table", "test_id = " + quotedTid
                + " AND user_id= " + quotedUserId, null);
        dbHelper.deleteRecords("resume_question", "test_id = " + quotedTid
                + " AND user_id= " + quotedUserId, null);
        dbHelper.deleteRecords("resume_test", "test_id = " + quotedTid
                + " AND user_id= " + quotedUserId, null);
    }

    /**
     * String.valueOf turns null into the text "null", so a null id matches that literal word, not
     * SQL NULL. sqlEscapeString wraps the value in single quotes and doubles any quotes inside it.
     */
    private static String sqlQuote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }


    /**
     * This always returns the same fixed host, whereas getDomainTwoUrl lets a preference override
     * its host.
     */
    public static String getServerAddr() {
        return "https://www.testportal.example";
    }


    public static PackageInfo getPackageInfo(Context mContext) {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Method which make the whole list view visible(by measuring the height of each item)
     * without scrolling.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null)
            return;

        // The width is the list's current width in UNSPECIFIED mode; before the first layout pass
        // getWidth() is 0.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
                View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        // One convertView is passed back into getView for every position. Layout params are set
        // only on the first pass, so adapters that return new views get default params for later
        // rows.
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(
                        desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, so count minus one of them is added. For example, 3 rows
        // of 100 px with 2 px dividers give 304.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * <p>Show the SnackBar with a message</p>
     *
     * @param view      it is view which show this toast message means snackbar
     * @param message   it should be message which show in the toast or snackbar
     * @param adjustK12 it is used only for just adjust delay time of snackbar
     */
    public static void ShowSnackBar(View view, String message, boolean adjustK12) {
        // true picks the short duration and false the long one.
        Snackbar peepsSnackbar = Snackbar.make(view, message,
                (adjustK12 ? Snackbar.LENGTH_SHORT : Snackbar.LENGTH_LONG));
        peepsSnackbar.show();
    }

    /**
     * Reflection looks for the VERSION_CODES field whose value equals SDK_INT and keeps the first
     * match; if none matches, the number itself is used. There is no space before "Device Id", so
     * the output reads like "...SDK=NAMEDevice Id <Build.ID>", where Build.ID is the build label.
     * If reflection throws, the method returns "" because req_string is only filled in after the
     * loop.
     */
    public static String deviceDetails() {
        String req_string = "";
        try {
            req_string = "";
            String manufacturer = "MANUFACTURER=" + Build.MANUFACTURER;
            String model = "MODEL=" + Build.MODEL;
            String version = "RELEASE=" + android.os.Build.VERSION.RELEASE;
            String sdkName = String.valueOf(Build.VERSION.SDK_INT);
            for (java.lang.reflect.Field f : Build.VERSION_CODES.class.getFields()) {
                if (f.getInt(null) == Build.VERSION.SDK_INT) { sdkName = f.getName(); break; }
            }
            String api_version = "SDK=" + sdkName;
            String device_id = "Device Id " + Build.ID;

            req_string = manufacturer + " " + model + " " + version + " " + api_version + device_id;

            CommonUtilities._Log(CommonUtilities.logs.e, "req_string=", req_string);
        } catch (Exception e) {
            CommonUtilities._Log(CommonUtilities.logs.e, "Exception req_string=", e.toString());
        }

        return req_string;
    }

    /**
     * Check whether permission is granted or not for the requested permission
     */
    public static boolean checkPermission(Context context, String permissions) {

        return ContextCompat.checkSelfPermission(context,
                permissions)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Get the list of permission which is not granted in the requested list by the user yet
     */
    public static List<String> getNeededGrantPermissionsList(Context context, String[] requestedPerminssions) {

        List<String> neededGrantList = new ArrayList<>();

        for (String permission : requestedPerminssions) {

            if (!checkPermission(context, permission)) {

                neededGrantList.add(permission);
            }
        }

        return neededGrantList;
    }

    /**
     * Check whether all requested permissions is granted or not
     */
    public static boolean checkGrantResults(Context context, String[] requestedPermissions) {

        // Returns true when no permission is missing, which includes an empty request array.
        return !(getNeededGrantPermissionsList(context, requestedPermissions).size() > 0);
    }

    /**
     * Returns true only below API 23, where permissions are granted at install time.
     */
    public static boolean isOSLowerThanMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    public static void noPermissionRetry(View view, OnClickListener message) {
        Snackbar snackbar = Snackbar
                .make(view, "TestPortal needs some permissions in order to work.", Snackbar.LENGTH_INDEFINITE)
                .setAction("RETRY", message);
        snackbar.setActionTextColor(Color.RED);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    public static boolean _isNetworkAvailable(Context context) {
        return NetworkStatus.getInstance(context).isConnectedToInternet();
    }

    public static boolean isAboveM() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.M);
    }

    /**
     * The result is whatever EDProcess.encVal returns, including for a null value.
     */
    public static String getEncVal(String val) {
        String enc_val = EDProcess.encVal(val);
        CommonUtilities._Log(logs.e, "getEncVal", "enc_val=" + enc_val);
        return enc_val;
    }

    /**
     * If the user_name or beta_id preference is null or blank, the incoming token is thrown away.
     * A blank token is then rebuilt with EDProcess.encKey from the first non-blank of beta_id,
     * user_name or temp_username, or else from a fixed value. temp_username is cleared after it is
     * used, so it serves only one call. When both preferences are set, a non-blank token is
     * returned unchanged.
     */
    public static String getToken(Context context, String token) {
        String userName = SharedPrefManager.getPrefVal(context, "user_name");
        String beta_id = SharedPrefManager.getPrefVal(context, "beta_id");
        if (userName == null || userName.trim().isEmpty()||beta_id==null||beta_id.trim().isEmpty()) {
            token = "";
        }

        if (token == null || token.trim().isEmpty()) {

          if (SharedPrefManager.getPrefVal(context, "beta_id") != null &&
                    !SharedPrefManager.getPrefVal(context, "beta_id").trim().isEmpty()) {
                token = EDProcess.encKey(SharedPrefManager.getPrefVal(context, "beta_id"));
            }
            else if (SharedPrefManager.getPrefVal(context, "user_name") != null &&
                    !SharedPrefManager.getPrefVal(context, "user_name").trim().isEmpty()) {
                token = EDProcess.encKey(SharedPrefManager.getPrefVal(context, "user_name"));

            } else if (SharedPrefManager.getPrefVal(context, "temp_username") != null &&
                    !SharedPrefManager.getPrefVal(context, "temp_username").trim().isEmpty()) {
                token = EDProcess.encKey(SharedPrefManager.getPrefVal(context, "temp_username"));
                SharedPrefManager.setPrefVal(context, "temp_username", "");

            } else {
                token = EDProcess.encKey("1340076");
            }
        }

        CommonUtilities._Log(logs.e, "cldr=", "getToken--token=" + token);
        return token;
    }

    /**
     * A missing or blank user_name or beta_id counts as valid. Otherwise a blank token is rebuilt
     * from beta_id, which is known to be non-blank at this point. The answer then comes from
     * EDProcess.decKey, and any exception gives false.
     */
    public static boolean isValidEnc(Context mContext, String token) {
        String userName = SharedPrefManager.getPrefVal(mContext, "user_name");
        String beta_id = SharedPrefManager.getPrefVal(mContext, "beta_id");
        if (userName == null || userName.trim().isEmpty() || beta_id == null || beta_id.trim().isEmpty()) {
            return true;
        }

        boolean result = false;
        try {
            if (token == null || token.trim().isEmpty()) {
                token = beta_id.trim().isEmpty() ?
                        EDProcess.encKey(userName) : EDProcess.encKey(beta_id);
                _Log(logs.e, "isValidEnc", "inside if token=" +token);
            }

            result = EDProcess.decKey(token,userName,beta_id);
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtilities._Log(logs.e, "isValidEnc", "Exception=" + e.toString());
            result = false;
        }
        return result;
    }

    /**
     * Return the json with each section's "questions" replaced by its question count
     * and "totalquestions" set to the sum of all sections
     */
    public static String getModifiedJson(String response) {
        CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "inside");
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("sections");
            CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "length=" + jsonArray.length());
            int totQues = 0;
            for (int j = 0; j < jsonArray.length(); j++) {
                // The count comes from each section's question_array. A section without one
                // throws, and the whole method then returns "". For example, sections with 5 and 7
                // entries get "questions" set to 5 and 7 and "totalquestions" set to 12.
                int tot_ques_per_sec = jsonArray.getJSONObject(j)
                        .getJSONArray("question_array").length();
                totQues = totQues + tot_ques_per_sec;
                jsonArray.getJSONObject(j).remove("questions");
                jsonArray.getJSONObject(j).put("questions", tot_ques_per_sec);
                CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "tot_ques_per_sec=" + tot_ques_per_sec);
            }
            jsonObject.remove("totalquestions");
            jsonObject.put("totalquestions", totQues);
            CommonUtilities._Log(CommonUtilities.logs.e, "getModifiedJson()", "TOTAL QUESTIONS=" + totQues);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds "key:value," for each extra inside brackets, such as "[a:1,b:x,]", and hands it only
     * to _Log.
     */
    public static void getIntentValueLog(Bundle extras) {
        if (extras != null) {
            String str = "";
            for (String key : extras.keySet()) {
                str += key + ":" + extras.get(key) + ",";
            }
            str = "[" + str + "]";
            CommonUtilities._Log(CommonUtilities.logs.e, "getIntentValueLog", "extras=" + str);
        }
    }

    /**
     * Returns true as soon as any character is a letter, in any script, as Character.isLetter
     * defines it. Digits are not checked: "12a" gives true, while "123" and "" give false. A null
     * string throws.
     */
    public static boolean checkAlphaNumeric(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (Character.isLetter(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Connect and read timeouts are 120 seconds each. Every call builds a separate client with its
     * own connection pool.
     */
    public static OkHttpClient getUnsafeOkHttpClient() {
        try {
            // Uses the platform's default certificate and hostname verification
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(120, TimeUnit.SECONDS);
            builder.readTimeout(120, TimeUnit.SECONDS);

            OkHttpClient okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @param timeInSeconds is time in seconds needs to convert into HH:mm:ss
     */
    public static String timeConversionSeconds(String timeInSeconds) {
        // Splits the input into hours, minutes and seconds by repeated division by 60. For
        // example, "3725" gives 5 s, 62 min (which is 2 min after taking out 1 h), so "01:02:05".
        // Hours are not capped, so "360000" gives "100:00:00". Input that isn't a number throws
        // NumberFormatException to the caller.
        int hours;
        int minutes;
        int seconds;

        Integer temp = Integer.parseInt(timeInSeconds);
        seconds = temp % 60;
        temp = temp / 60;
        minutes = temp % 60;
        temp = temp / 60;
        hours = temp;

        return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    /**
     * Values 0 to 9 get a leading zero, and values from 10 up are returned as they are.
     */
    private static String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * Each getDomain...Url method returns its preference value when it is non-empty and a fixed
     * default host otherwise. The preference is read twice, and equalsIgnoreCase is called on the
     * first read, so getPrefVal must not return null for these keys.
     */
    public static String getDomainOneUrl(Context context) {
        return !SharedPrefManager.getPrefVal(context, "domain1").equalsIgnoreCase("") ?
                SharedPrefManager.getPrefVal(context, "domain1") : "https://services.testportal.example";
    }

    /**
     * sendErrorReport builds its crash report URL from this host.
     */
    public static String getDomainTwoUrl(Context context) {
        return !SharedPrefManager.getPrefVal(context, "domain2").equalsIgnoreCase("") ?
                SharedPrefManager.getPrefVal(context, "domain2") : "https://www.testportal.example";
    }

    public static String getDomainThreeUrl(Context context) {
        return !SharedPrefManager.getPrefVal(context, "domain3").equalsIgnoreCase("") ?
                SharedPrefManager.getPrefVal(context, "domain3") : "https://cms.testportal.example";
    }

    public static String getDomainFourUrl(Context context) {
        return !SharedPrefManager.getPrefVal(context, "domain4").equalsIgnoreCase("") ?
                SharedPrefManager.getPrefVal(context, "domain4") : "https://app.testportal.example";
    }


    /**
     * Returns the int array from the json array
     */
    public static int[] getIntArrayFromJSONArray(JSONArray jsonArray) {
        // The array is sized before the loop, so a value that isn't a number stops the copy and
        // leaves that slot and every later one as 0. getInt accepts numeric strings as well.
        CommonUtilities._Log(logs.e, "getIntArrayFromJSONArray", "jsonArray=" + jsonArray.toString());
        int[] arr = new int[jsonArray.length()];
        try {

            for (int i = 0; i < jsonArray.length(); i++) {
                arr[i] = jsonArray.getInt(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonUtilities._Log(logs.e, "getIntArrayFromJSONArray", "arr=" + Arrays.toString(arr));
        return arr;
    }

    /**
     * Returns the string array from the json array
     */
    public static String[] getStringArrayFromJSONArray(JSONArray jsonArray) {
        // A failing element stops the copy and leaves that slot and every later one null.
        // getString returns numbers and booleans as text.
        CommonUtilities._Log(logs.e, "getStringArrayFromJSONArray", "jsonArray=" + jsonArray.toString());
        String[] arr = new String[jsonArray.length()];
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                arr[i] = jsonArray.getString(i);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        CommonUtilities._Log(logs.e, "getStringArrayFromJSONArray", "arr=" + Arrays.toString(arr));
        return arr;
    }

    /**
     * The broadcast is implicit: the action is set, but no package and no extras. Every receiver
     * registered for that action string receives it.
     */
    public static void sendBroadCast(Context context, String reloadNotificationAdapter) {
        Intent intent = new Intent();
        intent.setAction(reloadNotificationAdapter);

        context.sendBroadcast(intent);
    }

    /**
     * @param context which context is requested by which activity
     * @return form body with the encrypted user id, user name, password and lid
     */
    public static FormBody.Builder getEncryptedBody(Context context, String lid) {

        // All four values go through getEncVal before they are added. The builder is returned
        // without being built, so callers can add more fields.
        String userName = SharedPrefManager.getPrefVal(context, "user_name");

        String password = SharedPrefManager.getPrefVal(context, "password");

        FormBody.Builder body = new FormBody.Builder();

        body.add("b", CommonUtilities.getEncVal(SharedPrefManager.getPrefVal(context, "user_id")));

        body.add("u", CommonUtilities.getEncVal(userName));
        body.add("p", CommonUtilities.getEncVal(password));
        body.add("l", CommonUtilities.getEncVal(lid));

        return body;
    }

    /**
     * @param context which context is requested by which activity
     * @param action  action name, sent unencrypted
     * @return form body with the encrypted user id, user name and password
     */
    public static FormBody.Builder getEncryptedBodyPostDoubt(Context context, String action) {

        // The first three fields match getEncryptedBody, and action is added as plain text without
        // going through getEncVal.
        String userName = SharedPrefManager.getPrefVal(context, "user_name");

        String password = SharedPrefManager.getPrefVal(context, "password");

        FormBody.Builder body = new FormBody.Builder();

        body.add("b", CommonUtilities.getEncVal(SharedPrefManager.getPrefVal(context, "user_id")));

        body.add("u", CommonUtilities.getEncVal(userName));
        body.add("p", CommonUtilities.getEncVal(password));
        body.add("action", action);

        return body;
    }

    /**
     * @return current date time
     */
    public static String getDateTime() {
        // Unlike the ENGLISH-locale formats elsewhere in this class, this one uses the device's
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * @param daysToAdd how many days to add in current date
     * @return current date time + request mentioned day
     */
    public static String getDateTime(int daysToAdd) {
        // Calendar.DATE adds whole calendar days, so a negative value goes back in time and 0
        // gives the same text as getDateTime().
        String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
        Date now = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(now);
        c.add(Calendar.DATE, daysToAdd);
        now = c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW, Locale.getDefault());

        String strDate = sdf.format(now);
        return strDate;
    }


    /**
     * Return the sorted json array according to the mentioned key name
     *
     * @param jsonArr is for sorting array
     * @param keyName is for sorting parameter means which key for sorting jsonarray
     * @return sorted json array
     */
    public static JSONArray getSortedJSONArray(JSONArray jsonArr, final String keyName) {
        // Each keyName value is cast to String, so a value that isn't a string throws
        // ClassCastException, which nothing here catches. Only the first letter is uppercased
        // before compareTo, so "apple" compares as "Apple" and sorts before "banana", but "aB"
        // still sorts before "ab". A missing key makes that pair compare whatever had been read
        // before the failure, with unread values counted as "". An element that isn't an object
        // returns an empty array.
        try {
            JSONArray sortedJsonArray = new JSONArray();
            List<JSONObject> jsonValues = new ArrayList<JSONObject>();
            for (int i = 0; i < jsonArr.length(); i++) {
                jsonValues.add(jsonArr.getJSONObject(i));
            }
            Collections.sort(jsonValues, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject second, JSONObject third) {
                    String valA = new String();
                    String valB = new String();

                    try {
                        valA = (String) second.get(keyName);
                        valB = (String) third.get(keyName);
                    } catch (JSONException e) {
                        return valA.compareTo(valB);
                    }

                    if (!valA.isEmpty()) valA = valA.substring(0, 1).toUpperCase() + valA.substring(1);
                    if (!valB.isEmpty()) valB = valB.substring(0, 1).toUpperCase() + valB.substring(1);

                    return valA.compareTo(valB);
                }
            });

            for (int i = 0; i < jsonArr.length(); i++) {
                sortedJsonArray.put(jsonValues.get(i));
            }

            return sortedJsonArray;
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Lowercases with English rules, so the result does not depend on the device locale; for
     * example, "I" always becomes "i".
     */
    public static String caseSmall(String s) {
        return s.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The footer is hidden only when the white_lable preference is exactly "1"; any other value
     * shows it.
     */
    public static void checkFooter(Context mContext, View footerView) {
        if (!SharedPrefManager.getPrefVal(mContext, "white_lable").equals("1")) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * The image is loaded as a bitmap, center-cropped, and shown as a circular
     * RoundedBitmapDrawable through the overridden setResource. The progress bar is hidden only
     * when a bitmap arrives, so it stays visible if the load fails.
     */
    public static void imageGlide(final Context mContext, final ImageView profileImage, String profilePicPath, final ProgressBar profileProgressBar) {
        Glide.with(mContext)
                .load(profilePicPath)
                .asBitmap()
                .centerCrop()
                .into(new BitmapImageViewTarget(profileImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImage.setImageDrawable(circularBitmapDrawable);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        super.onResourceReady(resource, glideAnimation);
                        profileProgressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Lines are joined without their line breaks, so an asset holding "a\nb" comes back as "ab".
     * The reader uses the platform's default charset.
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(filename)));

        // read until end of file
        StringBuilder sb = new StringBuilder();
        String mLine = reader.readLine();
        while (mLine != null) {
            sb.append(mLine);
            mLine = reader.readLine();
        }
        reader.close();
        return sb.toString();
    }

    public static String getGoogleAccount(Context context) {
        return "";

    }

    /**
     * A lookbehind finds text that follows "watch?v=", "/videos/" or "embed/" and takes characters
     * up to the first #, & or ?. For example, "...watch?v=abc123&t=5" gives "abc123". A null URL
     * or no match gives "".
     */
    public static String splitUrlToVideoCode(String url) {
        String video_id = "";

        if (url != null) {

            String patternStr = "(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*";

            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(url);
            // Check if pattern matches
            if (matcher.find()) {
                _Log(logs.e, "matcher v=", matcher.group());
                return matcher.group();
            }
        }

        return video_id;
    }

    public static void watchYoutubeVideo(Context context, String link) {

        splitUrlToVideoCode(link);

        // The link itself is opened, not a URL built from the extracted code. If no activity takes
        // it, a second try is limited to the com.android.chrome package, and only after that does
        // a toast appear.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            final Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(link));

            // try Chrome before giving up
            intentWeb.setPackage("com.android.chrome");

            try {
                context.startActivity(intentWeb);

            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "No application found to open the link", Toast.LENGTH_SHORT).show();
            }

        }

    }


    /**
     * Puts the warning drawable in front of the snackbar text. From API 17 relative placement is
     * used, which puts it on the right in right-to-left layouts. The padding between icon and text
     * is 10 px, not dp.
     */
    public static void showSnackIcon(View view, String errorMessage) {

        if (view == null || view.getContext() == null) {
            return;
        }

        try {
            Snackbar snackbar = Snackbar.make(view, errorMessage, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        R.drawable.warning, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.warning, 0, 0, 0);
            }
            textView.setCompoundDrawablePadding(10);
            textView.setTextColor(Color.WHITE);

            snackbar.show();
        } catch (Exception e) {
            _Log(logs.e, "ShowSnack ", "Exception= " + e.toString());
        }

    }

    /**
     * Tries the com.android.chrome package first. If that is not installed, the package is cleared
     * so any browser can open the URL; a second ActivityNotFoundException reaches the caller.
     */
    public static void openChrome(Context context, String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser not installed
            intent.setPackage(null);
            context.startActivity(intent);
        }
    }

    /**
     * Nothing is sent when e is null, when its text contains "activity running?" in any letter
     * case, or when the device is offline. Otherwise the service type, the request and the full
     * stack trace are posted through CallAddr, and the response is ignored. A null request makes
     * the form builder throw, and the outer catch prints that.
     */
    public static void sendErrorReport(Context mContext, SERVICE_TYPE which_service, String request, Exception e) {
        try {
            if (e != null && !e.toString().toLowerCase().contains("activity running?")) {
                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("type", "" + which_service);
                    params.add("result", request);
                    params.add("exception", Log.getStackTraceString(e));

                    new CallAddr(mContext, getDomainTwoUrl(mContext) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report",
                            params, SERVICE_TYPE.ERROR_REPORT, new OnWebServiceResult() {

                        @Override
                        public void getWebResponse(String result, SERVICE_TYPE which_one, boolean status) {

                        }
                    }).execute();

                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Adds the same three fields to the caller's builder, so fields already in it travel with the
     * report and the caller's builder is changed. A null builder is replaced with a fresh one.
     */
    public static void sendErrorReport(Context mContext, SERVICE_TYPE which_service, FormBody.Builder params, String request, Exception e) {
        try {
            if (e != null && !e.toString().toLowerCase().contains("activity running?")) {
                if (NetworkStatus.getInstance(mContext).isConnectedToInternet()) {

                    if (params == null)
                        params = new FormBody.Builder();
                    params.add("type", "" + which_service);
                    params.add("result", request);
                    params.add("exception", Log.getStackTraceString(e));

                    new CallAddr(mContext, getDomainTwoUrl(mContext) + "/app/exam_prep_app_upgraded/exam_prep.php/crash_report",
                            params, SERVICE_TYPE.ERROR_REPORT, new OnWebServiceResult() {

                        @Override
                        public void getWebResponse(String result, SERVICE_TYPE which_one, boolean status) {

                        }
                    }).execute();

                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    public static void exportDB(Context mContext) {
    }
}
