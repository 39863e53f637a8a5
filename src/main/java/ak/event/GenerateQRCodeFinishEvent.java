package ak.event;

/**
 * A QR code's image is ready to be shown.
 */
public class GenerateQRCodeFinishEvent {
}
