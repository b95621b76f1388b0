/*
 * Reads an ad configuration document from Firestore and copies its fields into static state that
 * Introduction and Play read later: the link and LINE URLs, the goGrand flag, and the intro titles
 * and descriptions. It then downloads an interstitial image from Firebase Storage and builds a
 * full-screen dialog around it. It also adds a clickable banner ImageView to the caller's layout.
 * The constructor starts all of this, but only when isThaiLocale passes; otherwise it reports
 * onSkipped at once. The cached bitmap and banner path are static, so later instances skip the
 * Firestore query. showInterstitial only shows a dialog that this instance has built.
 */
package ckm.dragon.tiger.ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import ckm.dragon.tiger.R;
import ckm.dragon.tiger.grande.Introduction;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.FileDownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * InterstitialAdManager
 * Loads ad data from firebase firestore to prepare a full screen interstitial dialog.
 * Adds a banner to the provided parentLayout, which must be a LinearLayout.
 * Ads are only loaded for a Thai locale or a Thai network.
 */
public class InterstitialAdManager extends AppCompatActivity {

    /**
     * onSkipped marks the end of the loading phase, whether or not a dialog was built. onDismissed
     * fires when the dialog closes, or when showInterstitial has nothing to show.
     */
    public interface DismissCallback {
        public void onDismissed();
        public void onSkipped();
    }

    /**
     * onLoaded gets a newline-joined summary of the link, banner and inter fields, or "No such
     * document". onError fires when the Firestore get itself fails.
     */
    public interface LoadCallback {
        public void onLoaded(String result);
        public void onError();
    }

    /**
     * Default until the Firestore "line" field overwrites it; Play.launchLine opens this value.
     * getString returns null for a missing field, so it can end up null.
     */
    public static String lineUrl = "http://203.0.113.1/";
    /**
     * Holds the document's "gogrand" value as a boxed Boolean, so a missing field leaves it null
     * rather than false.
     */
    public static Boolean goGrand = false;
    /**
     * Opened by the banner click, the interstitial click and Play's custom tab; overwritten by the
     * document's "link" field.
     */
    public static String linkUrl = "http://203.0.113.1/";
    private final Context context;

    /**
     * Static cache shared by all instances; while it is non-null the constructor skips Firestore
     * and rebuilds the dialog from this bitmap.
     */
    private static Bitmap interstitialImage = null;
    /**
     * Storage path of the banner image; once a fetch has stored it, later instances add the banner
     * immediately in the constructor.
     */
    private static String bannerUrl = null;
    private ImageView bannerView;

    /**
     * Matched as a substring of LocaleList.toString(), e.g. "[th_TH,en_US]" contains "th_".
     */
    private final CharSequence localePrefix = "th_";
    private AlertDialog dialog;
    private LoadCallback callback;

    private final DismissCallback dismissCallback;

    public InterstitialAdManager(Context context, View parentLayout,
                                 DismissCallback dismissCallback) {
        this.context = context;
        this.dismissCallback = dismissCallback;

        if (!isThaiLocale()) {
            if ( dismissCallback != null ) {
                dismissCallback.onSkipped();
            }
            return;
        }


        // On the first instance bannerUrl is still null, so the banner is only added after the
        // fetch below completes.
        if (bannerUrl != null && parentLayout != null) {
            loadBanner(parentLayout, bannerUrl);
        }

        // When an earlier download failed or decoded to null, the bitmap stays null and every new
        // instance queries Firestore again.
        if (interstitialImage == null) {
            Log.d("ADSBO", "Sbo: ini");
            FirebaseFirestore db = FirebaseFirestore.getInstance();

            db
                .collection("sbo")
                .document("ads")
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            String result;
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                // Fresh lists replace Introduction's static ones; titles take
                                // content1 and content3, descriptions take content2 and content4,
                                // giving two intro pages in that order.
                                Introduction.titles = new ArrayList<>();
                                Introduction.descriptions = new ArrayList<>();

                                Introduction.titles.add(document.getString("content1"));
                                Introduction.descriptions.add(document.getString("content2"));
                                Introduction.titles.add(document.getString("content3"));
                                Introduction.descriptions.add(document.getString("content4"));

                                goGrand = document.getBoolean("gogrand");

                                linkUrl = document.getString("link");
                                lineUrl = document.getString("line");
                                bannerUrl = document.getString("banner");
                                String inter = document.getString("inter");

                                result = linkUrl + "\n";
                                result += bannerUrl + "\n";
                                result += document.getString("inter") + "\n";

                                // A missing "inter" field becomes "", which downloadInterstitial
                                // treats as "no interstitial" and answers with onSkipped.
                                if (inter == null) {
                                    inter = "";
                                }

                                downloadInterstitial(inter);

                                if (parentLayout != null && bannerUrl != null && !bannerUrl.equals("")) {
                                    loadBanner(parentLayout, document.getString("banner"));
                                }
                            } else {
                                result = "No such document";
                            }

                            // The listener reads the field when it fires, so setCallback must be
                            // called before the query completes or the result is not delivered.
                            if (callback != null) {
                                callback.onLoaded(result);
                            }

                        } else { // Get failed with task.
                            if (callback != null) {
                                callback.onError();
                            }
                            Log.d("ADSBO", "get failed with ", task.getException());
                        }
                    }
                });
        } else {
            // The dialog field belongs to this instance, so the dialog is rebuilt here for the new
            // context; both the build and onSkipped happen only when a dismissCallback was given.
            if ( dismissCallback != null ) {
                buildInterstitialDialog();
                dismissCallback.onSkipped();
            }
        }
    }

    /**
     * Downloads the storage object at the given path into a temp file, decodes it into the static
     * bitmap, deletes the file and builds the dialog. Every outcome, including an empty path, an
     * I/O error or a failed download, ends with onSkipped.
     */
    private void downloadInterstitial(String interstitial) {
        if (interstitial.equals("")) {
            if ( dismissCallback != null ) {
                dismissCallback.onSkipped();
            }
            return;
        }
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();

        try {
            // The suffix has no dot, so temp names end in "jpg" directly; the file only lives
            // until decoding or failure.
            final File tempFile = File.createTempFile("images", "jpg");
            FileDownloadTask downloadTask = storageReference.child(interstitial).getFile(tempFile);
            downloadTask.addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                    if (tempFile.exists()) {
                        Log.d("ADSBO", "onSuccess: " + tempFile.getAbsolutePath());
                        // BitmapFactory.decodeFile returns null for unreadable data. The dialog is
                        // still built, but showInterstitial then falls back to onDismissed.
                        interstitialImage = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                        tempFile.delete();
                        buildInterstitialDialog();
                    }

                    // Reported on success too, so the caller learns that loading has finished.
                    if (dismissCallback != null) {
                        dismissCallback.onSkipped();
                    }
                }
            });
            downloadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    tempFile.delete();
                    if (dismissCallback != null) {
                        dismissCallback.onSkipped();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            if (dismissCallback != null) {
                dismissCallback.onSkipped();
            }
        }
    }

    /**
     * Asks Storage for the banner's download URL asynchronously, then synchronously creates and
     * attaches the ImageView. The success listener runs later on the main thread, so bannerView is
     * already assigned when Glide loads into it.
     */
    private void loadBanner(final View parentLayout, String banner) {
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        final Task<Uri> imageTask = storageReference.child(banner).getDownloadUrl();
        imageTask.addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                Glide
                    .with(context)
                    .load(uri)
                    .into(bannerView);
            }
        });
        // The cast requires parentLayout to be a LinearLayout; any other view type throws
        // ClassCastException here.
        LinearLayout rootView = (LinearLayout) parentLayout;

        bannerView = new ImageView(context);
        bannerView.setAdjustViewBounds(true);

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(linkUrl)));
            }
        });

        // Full width with wrapped height; together with setAdjustViewBounds, the banner keeps the
        // image's aspect ratio.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        rootView.addView(bannerView, params);
    }

    /**
     * Returns true if the default locale list contains "th_" or the network country ISO contains
     * "th". Example: locale "[en_US]" with network ISO "th" still returns true.
     */
    private boolean isThaiLocale() {
        // get country locale
        String locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList locales = LocaleList.getDefault();
            locale = locales.toString();
        } else {
            // Below API 24 the locale is fixed to "th_TH", so these devices always pass the check.
            locale = "th_TH";
        }
        // get network ISO country code
        String networkCountryIso;
        // getNetworkCountryIso returns a lowercase ISO code such as "th"; without a telephony
        // service the network check cannot match.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            networkCountryIso = manager.getNetworkCountryIso();
        } else {
            networkCountryIso = "";
        }

        return locale.contains(localePrefix) ||
            networkCountryIso.contains("th");
    }

    /**
     * Builds the full-screen dialog but does not show it. The context must be an Activity for the
     * cast and its window to work.
     */
    private void buildInterstitialDialog() {
        Rect displayRectangle = new Rect();
        Window window = ((Activity)context).getWindow();
        // The visible display frame, i.e. the window area minus system bars, gives the minimum
        // size applied to the dialog view below.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.sbo_fullscreen);

        ViewGroup viewGroup = window.getDecorView().findViewById(android.R.id.content);
        // Passing the content view as parent with attachToRoot false gives the inflated view
        // layout params without adding it to the activity.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.sbo_fullscreen, viewGroup, false);
        dialogView.setMinimumWidth(displayRectangle.width());
        dialogView.setMinimumHeight(displayRectangle.height());
        builder.setView(dialogView);

        dialog = builder.create();

        ImageView interstitialView = dialogView.findViewById(R.id.interstitial);
        interstitialView.setImageBitmap(interstitialImage);
        interstitialView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(linkUrl)));
            }
        });

        ImageView dismissButton = dialogView.findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Fires on every dismissal, including back press and outside touch, not only the dismiss
        // button.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismissed();
                }
            }
        });
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Both checks are needed: the bitmap may have failed to decode, and dialog is null when this
     * instance never built one, for example without a dismissCallback. Reporting onDismissed lets
     * the caller continue either way.
     */
    public void showInterstitial() {
        if (interstitialImage != null && dialog != null) {
            dialog.show();
        } else {
            if (dismissCallback != null) {
                dismissCallback.onDismissed();
            }

        }
    }
}
