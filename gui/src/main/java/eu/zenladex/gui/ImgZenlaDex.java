package eu.zenladex.gui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;

/**
 * The product's images. The art is not part of this repository: each image is a blank (fully
 * transparent) 16x16 placeholder.
 */
public enum ImgZenlaDex {
	LOGO, CANCEL;

	private static final int SIZE = 16;

	/**
	 * The image, held by the JFace image registry of the current display (which disposes it with the
	 * display). Must be called on the UI thread.
	 */
	public Image getImage() {
		ImageRegistry registry = JFaceResources.getImageRegistry();
		// The key carries the enum class name, so entries from other code in the shared registry
		// cannot clash with it.
		String key = getClass().getName() + "." + name();
		// Each key is put only once; the registry then creates and caches the image.
		if (registry.getDescriptor(key) == null) {
			// Data is given for zoom 100 only. Null for other zooms lets SWT scale the 100% data.
			registry.put(key, ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? blank() : null));
		}
		return registry.get(key);
	}

	private static ImageData blank() {
		ImageData data = new ImageData(SIZE, SIZE, 24, new PaletteData(0xFF0000, 0xFF00, 0xFF));
		// One alpha byte per pixel, all zero, so every pixel is transparent.
		data.alphaData = new byte[SIZE * SIZE];
		return data;
	}
}
