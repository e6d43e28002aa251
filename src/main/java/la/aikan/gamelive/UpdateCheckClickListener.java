/*
 * Handles a tap on the update row. With no new version, it shows an alert with a message followed
 * by the app's version name. While a download runs, it shows a short toast. Otherwise it builds a
 * numbered change list and opens VersionDialog, whose dismissal UpdateDialogDismissListener
 * handles. Any exception is logged rather than thrown.
 */
package la.aikan.gamelive;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.gaoiqing.ficwg.R;

import java.net.URLDecoder;
import java.util.List;

class UpdateCheckClickListener implements View.OnClickListener {

    final SettingView owner;

    UpdateCheckClickListener(final SettingView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        try {
            if (!UpdateManager.getInstance().hasNewVersion()) {
                AlertDialog alertDialog = new AlertDialog.Builder(owner.activity).create();
                alertDialog.setTitle(R.string.setting_my_update_version);
                String msgString = "已经是最新版本" + owner.activity.getResources().getText(R.string.app_versionName);
                alertDialog.setMessage(msgString);
                alertDialog.setIcon(R.drawable.setting_upgrade);
                alertDialog.show();
            } else {
                if (UpdateManager.getInstance().isDownloading()) {
                    Toast.makeText(owner.activity.getApplicationContext(), "正在下载新版本,请耐心等待", Toast.LENGTH_SHORT).show();
                } else {
                    String version = UpdateManager.getInstance().getNewVersion();
                    List<String> desc = UpdateManager.getInstance().getDescList();
                    String texts = String.format("%s %s", owner.activity.getString(R.string.setting_my_update_find_new_ver), version);
                    String updateText = "";
                    int count = desc.size();

                    // An empty description list leaves the dialog message as an empty string.
                    if (count > 0) {
                        for (int i = 0; i < count; i++) {
                            String text = "";
                            // The newline goes before every item after the first, so the text has
                            // no trailing newline.
                            if (i > 0) {
                                text = text + "\n";
                            }
                            // Items are URL-decoded and numbered from 1: entries a and b give 1.
                            // a, a newline, then 2. b.
                            text = text + String.format("%d. %s", i + 1, URLDecoder.decode(desc.get(i), "UTF-8"));
                            updateText += text;
                        }
                    }

                    VersionDialog versionDialog = new VersionDialog(owner.activity);
                    versionDialog.setVersion(version);
                    versionDialog.setMessage(updateText);
                    versionDialog.setOnDismissListener(new UpdateDialogDismissListener(this, versionDialog));
                    versionDialog.show();

                }
            }
        } catch (Exception e) {
            Logger.error("SettingView", e.toString());
        }
    }
}
