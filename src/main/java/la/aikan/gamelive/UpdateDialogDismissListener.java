/*
 * Acts once VersionDialog closes. If the update button was the one clicked, it starts the download
 * through UpdateManager and logs any error; any other way of closing only writes a debug log.
 */
package la.aikan.gamelive;

import android.content.DialogInterface;
import android.util.Log;

import com.gaoiqing.ficwg.R;

class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {

    final VersionDialog dialog;
    final UpdateCheckClickListener owner;

    UpdateDialogDismissListener(final UpdateCheckClickListener owner, final VersionDialog dialog) {
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        switch (this.dialog.getClickedButton()) {
            case R.id.button_update:
                //点击更新
                try {
                    UpdateManager.getInstance().startDownload();
                    Log.d("版本对话框", "更新");
                } catch (Exception e) {
                    Logger.error("SettingView", e.toString());
                }
                break;

            default:
                Log.d("版本对话框", "忽略");
                break;
        }
    }
}
