/*
 * Dialog form for sending a feedback report: a report type, a note of up to 2000 characters and an
 * optional picked image. bindViews builds the request and loads the types, and setUpContent resets
 * the form, so it relies on that state. submitReport sends the request. onComplete reads the
 * reply, and if the server asks for the image it starts an upload whose outcome comes back through
 * onResult. compressedImage and imageFile are the files of the current attachment, and
 * clearAttachment deletes them when an image is replaced or removed, or when the dialog closes.
 */
package com.peltafen.bushanoi.view.feedback.services;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.view.base.BaseActivity;
import com.peltafen.bushanoi.view.base.ResultCallback;
import com.peltafen.bushanoi.view.base.image.ImagePicker;
import com.peltafen.bushanoi.view.feedback.FeedbackActivity;
import com.peltafen.controller.UserReportRequest;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.utils.AndroidUtils;
import com.peltafen.libs.utils.ToastUtils;
import com.peltafen.sql.bo.Category;
import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import unnamed.Alerts;
import unnamed.BaseDialogFragment;
import unnamed.DropDownPopup;
import unnamed.FeedbackTypeDao;
import unnamed.FtpModel;
import unnamed.PacketReader;
import unnamed.SaveFileThread;

public class ReportServices extends BaseDialogFragment implements View.OnClickListener, ResultCallback, ResultListener<byte[]> {
  @BindView(R.id.help_report_type_input) ExtendedTextView helpReportTypeInput;
  @BindView(R.id.help_report_attachment) ImageView helpReportAttachment;
  protected @BindView(R.id.help_report_image_edit_layout) View helpReportEditLayout;
  @BindView(R.id.help_report_content_input) ExtendedEditText reportNoteInput;

  private final static int MAX_NOTE_LENGTH = 2000;

  private FeedbackActivity feedbackActivity;
  private CompressedImage compressedImage;
  /**
   * The request is built once in bindViews. The type and note are updated in place until it is
   * sent.
   */
  private UserReportRequest.UserReport reportRequest;
  private final static int REQUEST_CODE_IMAGE = 234;
  private File imageFile;
  /**
   * Types shown in the dropdown. The first one is the default.
   */
  private ArrayList<Category> reportTypes;

  /**
   * reportTypes must not be empty, because get(0) throws on an empty list.
   */
  private void resetForm() {
    reportNoteInput.setText("");
    clearAttachment();
    Category defaultType = reportTypes.get(0);
    helpReportTypeInput.setText(defaultType.name);
    reportRequest.type = (byte) defaultType.typeId;
    helpReportEditLayout.setVisibility(View.GONE);
  }

  private void clearAttachment() {
    ImagePicker.clearTempImage(feedbackActivity);
    if (imageFile != null && imageFile.exists()) {
      imageFile.delete();
    }
    // This deletes the compressed JPEG as well as the PNG copy, so no files are left in external
    // storage.
    if (compressedImage != null && compressedImage.file != null
        && compressedImage.file.exists()) {
      compressedImage.file.delete();
    }
    compressedImage = null;
    helpReportEditLayout.setVisibility(View.GONE);
  }

  public static ReportServices newInstance() {
    ReportServices reportServices = new ReportServices();
    // The arguments give the dialog its title string and the layout to inflate.
    reportServices.setArguments(BaseDialogFragment.createDefaultArguments(
        R.string.feedback_service, R.layout.help_report));
    return reportServices;
  }

  private void submitReport() {
    AndroidUtils.hideKeyboard(activity);

    // The note text is sent in the version field. Whitespace is trimmed, so a note of only spaces
    // counts as empty and is refused with a toast.
    reportRequest.version = reportNoteInput.getText().toString().trim();
    if (reportRequest.version.isEmpty()) {
      ToastUtils.showBlackToast(feedbackActivity, R.string.help_report_aler_input);
    } else if (AndroidUtils.checkNetworkAndAlert(feedbackActivity)) {
      return;
    } else {
      Alerts.showProgress(feedbackActivity);
      // Include the image dimensions when an image is attached
      if (compressedImage != null) {
        // The compressed width and height are sent in the latitude and longitude fields, flagged
        // by hasLocation.
        reportRequest.hasLocation = true;
        reportRequest.reportLat = compressedImage.width;
        reportRequest.reportLng = compressedImage.height;
      }
      // The reply arrives in onComplete, or in onError on failure.
      new UserReportRequest(this).sendReport(reportRequest);
    }
  }

  private void showReportTypePopup(View v) {
    final View layout = View.inflate(feedbackActivity, R.layout.popup_window_report_type,
        null);
    final DropDownPopup popup = new DropDownPopup(
        layout, v);
    ListView listView = (ListView) layout.findViewById(R.id.popup_window_report_lv);
    // The type already selected is left out, so the list offers only other choices. Positions
    // refer to this filtered list.
    ArrayList<Category> filterReportList = new ArrayList<>();
    for (int i = 0; i < reportTypes.size(); i++) {
      Category category = reportTypes.get(i);
      if (category.typeId != reportRequest.type) {
        filterReportList.add(category);
      }
    }
    listView.setAdapter(new ReportTypeAdapter(feedbackActivity, filterReportList));
    listView
        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item is read from the adapter, so the position maps into the filtered list
            // rather than reportTypes.
            Category category = (Category) parent.getItemAtPosition(position);
            helpReportTypeInput.setText(category.name);
            reportRequest.type = (byte) category.typeId;
            popup.dismiss();
          }
        });

    popup.show(activity);
  }

  @Override
  public void onComplete(int requestCode, byte[] result) {
    // Reply layout: an error-code byte, then an image-flag byte. If the flag is 1, four
    // length-prefixed strings follow: server, user name, password and remote path.
    PacketReader packetReader = PacketReader.fromBytes(result);
    if (packetReader.readByte() == ErrorCode.NOT_ERROR.getCode()) {
      int hasImage = packetReader.readByte();
      // The upload starts only if the server asks for it and a compressed file exists. Otherwise
      // the report counts as sent and the progress is hidden here.
      if (hasImage == 1 && compressedImage != null && compressedImage.file != null) {
        String server = packetReader.readString(packetReader.readLength());
        String userName = packetReader.readString(packetReader.readLength());
        String password = packetReader.readString(packetReader.readLength());
        String filePath = packetReader.readString(packetReader.readLength());
        FtpModel ftpData = new FtpModel();
        ftpData.host = server;
        ftpData.username = userName;
        ftpData.password = password;
        // The progress stays visible. It is hidden in onResult when the upload reports back.
        new SaveFileThread(this, ftpData, compressedImage.file, filePath)
            .start();
      } else {
        resetForm();
        Alerts.hideProgress(feedbackActivity);
        ToastUtils.showBlackToast(feedbackActivity, R.string.help_report_sent_successfull);
        dismissDialog();
      }

    } else {
      Alerts.hideProgress(feedbackActivity);
      ToastUtils.showBlackToast(feedbackActivity,
          R.string.help_report_sent_not_successfull);
    }
  }

  @Override
  public void onError(int requestCode, Throwable e) {
    Alerts.hideProgress(feedbackActivity);
    ToastUtils.showBlackToast(feedbackActivity, R.string.help_report_sent_not_successfull);
  }

  @Override
  public void bindViews(View rootView) {
    super.bindViews(rootView);
    // The cast requires the dialog to be hosted by a FeedbackActivity.
    this.feedbackActivity = (FeedbackActivity) getBaseActivity();
    compressedImage = null;
    reportRequest = new UserReportRequest.UserReport();
    reportRequest.title = feedbackActivity.getCurrentUser().username;
    // The user screens keep the phone in nickname and the email in district.
    reportRequest.source = feedbackActivity.getCurrentUser().nickname;
    reportRequest.content = feedbackActivity.getCurrentUser().district;
    reportRequest.category = "";

    imageFile = Environment.getExternalStorageDirectory();
    // The types are read from the local database each time the views are bound.
    reportTypes = new FeedbackTypeDao(feedbackActivity).getAll();
  }

  @Override
  protected void setUpContent(View rootView) {
    // The length filter caps the note at MAX_NOTE_LENGTH characters as the user types.
    reportNoteInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_NOTE_LENGTH) });
    reportNoteInput.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // While a finger is on the note field, the parent is asked not to intercept touches, so
        // the multi-line field can scroll itself. On ACTION_UP the parent gets touches again.
        // Returning false lets the field still handle the event.
        v.getParent().requestDisallowInterceptTouchEvent(true);
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
          v.getParent().requestDisallowInterceptTouchEvent(false);
        }
        return false;
      }
    });

    resetForm();

    AndroidUtils.hideKeyboard(activity);
    TextView header = (ExtendedTextView) rootView.findViewById(R.id.feedback_report_services_header);

    try {
      String headerString = getString(R.string.feedback_service_intro);
      String boldString = getString(R.string.feedback_thank_feedback_of_you_sub);
      int color = ContextCompat.getColor(feedbackActivity, R.color.darkness);
      // Only the first occurrence of the sub-string is shown bold and dark. If it is absent, the
      // header keeps its layout text.
      if (headerString.contains(boldString)) {
        int start = headerString.indexOf(boldString);
        SpannableString ss = new SpannableString(headerString);
        ss.setSpan(new ForegroundColorSpan(color), start, start + boldString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), start, start + boldString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        header.setText(ss);
      }
    } catch (Exception e) {
      // If building the styled text fails, the header falls back to a gray text color.
      header.setTextColor(ContextCompat.getColor(feedbackActivity, R.color.feedback_header_gray_text_color));
    }
  }

  public void pickImage() {
    // If the storage permission is not yet granted, onResult runs the same steps once the user
    // grants it.
    boolean granted = feedbackActivity.requestPermissionsNoRetry(new BaseActivity.PermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE,
        R.string.permission_settings_storage_guide) {
      @Override
      public void onResult() {
        AndroidUtils.hideKeyboard(activity);
        Intent intent = ImagePicker.createPickIntent(feedbackActivity);
        feedbackActivity.startActivityForResult(intent, REQUEST_CODE_IMAGE);
        // startActivityForResult returns at once, so the old attachment is cleared before the new
        // image arrives in onActivityResult.
        clearAttachment();
      }
    });

    if (!granted) {
      return;
    }

    AndroidUtils.hideKeyboard(activity);
    Intent intent = ImagePicker.createPickIntent(feedbackActivity);
    feedbackActivity.startActivityForResult(intent, REQUEST_CODE_IMAGE);
    clearAttachment();
  }

  @Override
  public <T> void onResult(T object) {
    // The result must be a Boolean. The UI work is posted to the UI thread, so this method may be
    // called from a background thread.
    final boolean success = (Boolean) object;
    feedbackActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Alerts.hideProgress(feedbackActivity);
        if (success) {
          resetForm();
          ToastUtils.showBlackToast(feedbackActivity, R.string.help_report_sent_successfull);
          dismissDialog();
        } else {
          ToastUtils.showBlackToast(feedbackActivity, R.string.help_report_sent_not_successfull);
        }
      }
    });
  }

  @Override
  public void dismissDialog() {
    AndroidUtils.hideKeyboard(activity);
    // Clearing the attachment on close removes its temporary files.
    clearAttachment();
    dismiss();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode != Activity.RESULT_OK) {
      return;
    }

    if (requestCode == REQUEST_CODE_IMAGE) {
      try {
        Bitmap mPhoto = ImagePicker.getBitmapFromResult(feedbackActivity, resultCode, data);
        helpReportAttachment.setImageBitmap(mPhoto);
        helpReportEditLayout.setVisibility(View.VISIBLE);
        // The millisecond timestamp gives each picked image its own PNG file name.
        imageFile = new File(Environment.getExternalStorageDirectory(), "reportServices_"
            + System.currentTimeMillis() + ".png");
        OutputStream os = new FileOutputStream(imageFile);
        // PNG is lossless, so the quality value has no effect. This full-size copy is what
        // ImageCompressor reads to build the smaller JPEG.
        mPhoto.compress(Bitmap.CompressFormat.PNG, 100, os);
        os.flush();
        os.close();
        compressedImage = ImageCompressor.saveCompressedImage(feedbackActivity,
            imageFile.getAbsolutePath());
      } catch (Exception e) {
        Log.e("TAG", e + "");
        Toast.makeText(feedbackActivity, feedbackActivity.getString(R.string.help_report_load_image_alert),
            Toast.LENGTH_LONG).show();
        clearAttachment();
      }
    }
  }

  /**
   * Handle onClick event
   */
  @Override
  @OnClick({ R.id.help_report_type_input, R.id.help_report_attachment_layout,
      R.id.help_report_image_delete, R.id.button_send })
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.help_report_type_input:
        showReportTypePopup(v);
        break;
      case R.id.help_report_attachment_layout:
        pickImage();
        break;
      case R.id.help_report_image_delete:
        // The layout is hidden here as well as in clearAttachment.
        helpReportEditLayout.setVisibility(View.GONE);
        clearAttachment();
        break;
      case R.id.button_send:
        submitReport();
        break;
      default:
        break;
    }
  }
}
