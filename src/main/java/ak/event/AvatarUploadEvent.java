package ak.event;

/**
 * The own avatar did not upload.
 */
public class AvatarUploadEvent {
}
