/*
 * Wraps a platform Image with its width and height read once at construction, and builds one from
 * a resource path or an int pixel array, reporting failures through GameUtils.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * 内存中的图像数据，是Image的一个Wrapper
 */
final class ImageData {
    Image image;
    int width;
    int height;

    ImageData(Image image) {
        // A null image is refused at once, so width and height always come from a real image.
        if(image == null)
            throw new NullPointerException();
        this.image = image;
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    /**
     * 创建图像数据
     */
    static ImageData createImage(String path) {
        // Paths must start with a slash, being absolute within the application's resources;
        // otherwise GameUtils.fail is called before loading is tried.
        if (!path.startsWith("/")) {
            GameUtils.fail((new StringBuffer()).append("XImageData.CreatImage(String,boolean) \"/\" in path not found. path = ").append(path).toString());
        }

        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Throwable throwable) {
            // After the error is reported image stays null, so the null check below runs too; if
            // GameUtils.showError and fail both return, the constructor throws
            // NullPointerException.
            GameUtils.showError((new StringBuffer()).append("XImageData.CreatImage(String,boolean) throw Exception. path = ").append(path).toString(), throwable);
        }
        if (image == null) {
            GameUtils.fail((new StringBuffer()).append("XImageData.CreatImage(String,boolean) create image = null. path = ").append(path).toString());
        }
        return new ImageData(image);
    }

    /**
     * 从数组创建图像数据
     */
    static ImageData createRgbImage(int[] rgb, int width, int height, boolean processAlpha) {
        Image image = null;
        try {
            // rgb must hold at least width * height values; failures are reported the same way as
            // in createImage.
            image = Image.createRGBImage(rgb, width, height, processAlpha);
        } catch (Throwable throwable) {
            GameUtils.showError((new StringBuffer()).append("XImageData.createRGBImage(int[],int,int,boolean) throw Exception. width=").append(width).append(" height=").append(height).toString(), throwable);
        }

        if (image == null) {
            GameUtils.fail((new StringBuffer()).append("XImageData.createRGBImage(int[],int,int,boolean) create image = null. width = ").append(width).append(", height = ").append(height).toString());
        }
        return new ImageData(image);
    }

}
