/*
 * Builds the upload confirmation dialog for a recorded file, with the remaining size to upload
 * shown in colour. When the device is not on WiFi, the title becomes a warning.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.weldevel.base.utils.NetworkStatus;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.util.FileUtil;

/**
 * 上传转弹出提示框
 *
 */
public class TipsUpload extends TastConfirmDialogFragment {

  public TipsUpload(ConfirmDialogCallBack callBack, Context context, RecordFile mRecordFile) {
      // The size shown is the bytes not yet uploaded plus 2048. For example, size 10000 and
      // uploadSize 4000 give 8048, formatted by FileUtil.
      super(callBack,
          context.getString(R.string.upload_tips,
              FileUtil.parseFileSize(mRecordFile.size - mRecordFile.uploadSize + 2048)), context
              .getString(R.string.upload_pause),
          context.getString(R.string.upload_continue));

      setupTipsText(context, mRecordFile);
  }

    private void setupTipsText(Context context, RecordFile file) {

        String tips = context.getString(R.string.upload_tips);
        String size = FileUtil.parseFileSize(file.size - file.uploadSize + 2048);

        // start is where the placeholder begins and last counts the characters after it, so after
        // replacement the span from start to length minus last covers exactly the inserted size
        // text. For example, "Upload %s now" has start 7 and last 4; with "1.2M" inserted, the
        // span is 7 to 11.
        int start = tips.indexOf("%s");
        int last = tips.length() - (start + 2);

        tips = tips.replace("%s", size);
        SpannableString spannableString = new SpannableString(tips);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(
            R.color.blue5));
        spannableString.setSpan(span, start, tips.length() - last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        setMessage(spannableString);

        if (!NetworkStatus.NETWORK_WIFI.equals(NetworkStatus.getNetworkStatus(context))) {
            setTitle("你使用的是非WIFI网络");
        }
    }
}
