// Stand-in for the Tencent IM SDK (TIM v4 API, native-only on the registry): see README.
package com.tencent.imsdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** An image from a local file; once sent it has three sizes: the original, large (720) and thumb (198). */
public class TIMImageElem extends TIMElem {
    private String path;
    private final List<TIMImage> imageList = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public List<TIMImage> getImageList() {
        return imageList;
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Image;
    }

    @Override
    boolean valid() {
        return exists(path);
    }

    @Override
    void upload(IMService service) {
        byte[] bytes;
        try {
            // Unlike the SDK, where the service makes the large and thumbnail sizes, this class
            // decodes the whole file on the device. It makes those sizes itself as JPEG files at
            // quality 85.
            bytes = Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            throw new IMService.Failure(IMService.ERR_FILE, e.toString());
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
        imageList.clear();
        imageList.add(new TIMImage(TIMImageType.Original, service.upload(path), bounds.outWidth, bounds.outHeight));
        imageList.add(scaled(service, TIMImageType.Large, 720, bytes, bounds));
        imageList.add(scaled(service, TIMImageType.Thumb, 198, bytes, bounds));
    }

    private TIMImage scaled(IMService service, TIMImageType type, int limit, byte[] bytes, BitmapFactory.Options bounds) {
        float scale = Math.min(1f, limit / (float) Math.max(1, Math.max(bounds.outWidth, bounds.outHeight)));
        int width = Math.max(1, Math.round(bounds.outWidth * scale));
        int height = Math.max(1, Math.round(bounds.outHeight * scale));
        Bitmap bitmap = scale < 1 ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
        if (bitmap == null) {
            return new TIMImage(type, imageList.get(0).getUrl(), bounds.outWidth, bounds.outHeight);
        }
        File file = service.newFile(".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            throw new IMService.Failure(IMService.ERR_FILE, e.toString());
        }
        return new TIMImage(type, IMService.url(file), width, height);
    }
}
