package la.aikan.gamelive;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.gaoiqing.ficwg.R;

/**
 * Update prompt; after dismissal getClickedButton tells which button closed it.
 */
public class VersionDialog extends Dialog
{
    private String versionText;
    private String messageText;
    /**
     * Defaults to ignore, so a dialog closed by back or outside touch reads as ignored.
     */
    int clickedButtonId = R.id.button_ingore;

    public VersionDialog(Context context)
    {
        super(context);
    }

    public VersionDialog setVersion(String version) {
        this.versionText = version;
        return this;
    }

    public VersionDialog setMessage(String message) {
        this.messageText = message;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.version_dialog);

        bindViews();
    }

    /**
     * Must run after setContentView; the version and message shown are the ones set before
     * onCreate.
     */
    public void bindViews() {
        TextView txtVersion = (TextView) findViewById(R.id.textViewVersion);
        txtVersion.setText(versionText);

        TextView txtMsg = (TextView) findViewById(R.id.textViewMessage);
        txtMsg.setText(messageText);

        findViewById(R.id.button_ingore).setOnClickListener(new IgnoreClickListener(this));
        findViewById(R.id.button_update).setOnClickListener(new UpdateClickListener(this));
    }

    public int getClickedButton() {
        return clickedButtonId;
    }
}
