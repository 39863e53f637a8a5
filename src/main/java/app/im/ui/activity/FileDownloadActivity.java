package app.im.ui.activity;

/**
 * The files downloaded (ChatUtils.startFileDownloadActivity).
 */
public class FileDownloadActivity extends TitledShellActivity {
}
