package unnamed;

/**
 * The answers to a face picture request (ServerClient.requestFaceInfo, requestEventInfo,
 * requestGroupFaceImage) go to the FaceQueryListener given with it.
 */
public class FaceQueryService {
    public interface FaceQueryListener {
        /** The picture: response 0 or the device's error code, the request's key and the data. */
        void onFaceInfo(int response, String key, FaceModels.FaceImageData data);

        /** How far the picture's transfer is, in percent. */
        void onProgress(int response, String key, int percentage);
    }
}
