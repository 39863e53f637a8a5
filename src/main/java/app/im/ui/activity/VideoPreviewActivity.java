package app.im.ui.activity;

/**
 * A video message played ("message.im.key"; ChatUtils.startVideoPreviewActivity).
 */
public class VideoPreviewActivity extends TitledShellActivity {
}
