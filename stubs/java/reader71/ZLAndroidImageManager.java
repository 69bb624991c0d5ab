// Stand-in for the FBReader engine (not the real engine), written from its callers in this app.
package reader71;

import org.geometerplus.zlibrary.core.image.ZLImage;

import reader78.ZLAndroidImageData;

public final class ZLAndroidImageManager extends h {
    ZLAndroidImageManager() {
    }

    /** Decodable data of the image, or null (the second argument is not used). */
    public ZLAndroidImageData b(ZLImage image, Object unused) {
        if (!(image instanceof j)) return null;
        j file = (j) image;
        file.g();
        return file.c() == null ? null : new ZLAndroidImageData(file.c());
    }
}
