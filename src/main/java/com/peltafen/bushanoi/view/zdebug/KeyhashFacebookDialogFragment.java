/*
 * A debug dialog that shows the app's package name and a Base64 SHA digest of each signing
 * certificate. All the work happens in setUpContent. It reads the activity set by bindViews and
 * the EditText fields bound by the companion view binding, so both must be in place before it
 * runs. A failed package lookup or digest creation is written into the key hash field instead of
 * being thrown.
 */
package com.peltafen.bushanoi.view.zdebug;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.Unbinder;

import com.peltafen.bushanoi.R;
import com.peltafen.libs.utils.LogUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import unnamed.BaseDialogFragment;

public class KeyhashFacebookDialogFragment extends BaseDialogFragment {

    @BindView(R.id.keyhash_fb)
    protected EditText keyHash;

    @BindView(R.id.keyhash_packagename)
    protected EditText packageName;

    @BindView(R.id.fb_id)
    protected EditText idFb;

    private Activity activity;
    private Unbinder unbinder;

    public static KeyhashFacebookDialogFragment newInstance() {
        KeyhashFacebookDialogFragment fragment = new KeyhashFacebookDialogFragment();
        Bundle args = BaseDialogFragment.createDefaultArguments(
                R.string.help_about, R.layout.zkeyhash_facebook);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setUpContent(View rootView) {
        // The app id field gets a fixed placeholder text, not a value read from the app.
        idFb.setText("YOUR_FACEBOOK_APP_ID");

        String packageName = activity.getPackageName();

        this.packageName.setText(packageName);

        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            // Each signature overwrites keyHash, so with several signers the field ends up showing
            // the last digest, while every digest is logged.
            for (Signature signature : info.signatures) {
                // In the standard Java providers "SHA" means SHA-1, whose 20-byte digest
                // Base64.DEFAULT encodes as 28 characters plus a trailing newline.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHashValue = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                keyHash.setText(keyHashValue);
                LogUtils.logMessage("keyHash: " + keyHashValue);
                LogUtils.logMessage("PackageInfo: " + packageName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            keyHash.setText("NameNotFoundException " + e.toString());
        } catch (NoSuchAlgorithmException e) {
            keyHash.setText("NoSuchAlgorithmException " + e.toString());
        }
    }

    @Override
    public void onDestroyView() {
        // The bound views are released before the base class tears the view down.
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroyView();
    }

    @Override
    public void bindViews(View view) {
        super.bindViews(view);
        // setUpContent reads the package name and the package manager from this activity.
        this.activity = getBaseActivity();
    }
}
