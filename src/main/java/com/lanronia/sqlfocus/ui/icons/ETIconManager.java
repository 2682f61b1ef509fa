package com.lanronia.sqlfocus.ui.icons;

import com.lanronia.sqlfocus.ui.SQLFocusUIPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

/**
 * IconManager is a class managing the icons in the SDK. 
 * Images handed out by this class are registered with it so they are disposed for the consumer when the consumer 
 * unregisters. Consumers call disposeImages when they are done. Decorated images are kept in maps that are 
 * created on the first reference to a base image; disposing an image scans all caches for it.
 */
@SuppressWarnings("all")
public final class ETIconManager
{
	/**
	 * Keyed by the resolved bundle URL. An entry is reused only while its image is not disposed; a
	 * disposed one is replaced on the next request.
	 */
	private static Map<URL, Image> urlImageMap = new HashMap<URL, Image>();

	private static Map<ImageDescriptor, Image> descriptorImageMap = new HashMap<ImageDescriptor, Image>();

	private static Map<String, Image> classImageMap = new HashMap<String, Image>();

	private static Map<String, Image> pluginImageFileMap = new HashMap<String, Image>();

	/**
	 * Outer key is the base image, inner key is the decorator, and the value is the composite. The
	 * same pair returns the same composite until it is disposed.
	 */
	private static Map<Image, HashMap<Image, Image>> imageToDecoratorMap = new HashMap<Image, HashMap<Image, Image>>();

	/**
	 * Reference count per handed-out image. Images in classImageMap and pluginImageFileMap are
	 * never counted here, and only disposeImages releases them.
	 */
	private static Map<Image, Integer> consumers = new HashMap<Image, Integer>();

	/**
	 * Make default constructor private so we cannot create an instance.
	 */
	private ETIconManager()
	{
		super();
	}
	
	/**
	 * Gets the shared cached image using the supplied ETSharedImageEnum
	 * 
	 * @param image the ETShared image
	 * @return the image
	 */
	public static Image getSharedCachedImage(ETSharedImageEnum image)
	{
		// A null image info surfaces as a NullPointerException from getImageFile and falls back to
		// the blank image. A file that cannot be found or decoded yields null from getPluginImage
		// instead.
		IETImageInfo imageInfo = SQLFocusUIPlugin.getSharedImageInfo(image);
		Image returnImg;
		try
		{
			// Load the image from the plugin
			returnImg = getPluginImage(SQLFocusUIPlugin.getDefault(), imageInfo.getImageFile());
		}
		catch (NullPointerException ne)
		{
			// return a blank image
			returnImg = getImage(ImageDescriptor.createFromURL(null));
		}

		return returnImg;
	}
	/**
	 * Gets the shared cached image using the name.
	 * 
	 * @param imageName The name of the image
	 * @return the image
	 */
	public static Image getSharedCachedImage(String imageName)
	{
		Image retVal;
		try
		{
			retVal = getSharedCachedImage(ETSharedImageEnum.getEnum(imageName));
		}
		catch (IllegalArgumentException e)
		{
			// return a blank image
			retVal = getImage(ImageDescriptor.createFromURL(null));
		}
		return retVal;
	}

	/**
	 * Gets the shared cached image descriptor using the enum.
	 * 
	 * @param image the ETShared image
	 * @return the image descriptor.
	 */
	public static ImageDescriptor getSharedCachedImageDescriptor(
			ETSharedImageEnum image)
	{
		ImageDescriptor returnImage = null;
		IETImageInfo imageInfo = SQLFocusUIPlugin.getSharedImageInfo(image);
		try
		{
			// Load the image from the plugin themselves
			returnImage = getPluginImageDescriptor(SQLFocusUIPlugin.getDefault(), imageInfo.getImageFile());
		}
		catch (NullPointerException ne)
		{
			// return a blank image
			returnImage = ImageDescriptor.createFromURL(null);
		}

		return returnImage;
	}

	/**
	 * Gets the shared cached image descriptor using the name.
	 * 
	 * @param imageName The name of the image
	 * @return the image descriptor.
	 */
	public static ImageDescriptor getSharedCachedImageDescriptor(String imageName)
	{
		try
		{
			return getSharedCachedImageDescriptor(ETSharedImageEnum.getEnum(imageName));
		}
		catch (IllegalArgumentException e)
		{
			return ImageDescriptor.createFromURL(null);
		}
	}

	/**
	 * Load an image from SQLFocusUIPlugin.
	 * @param name the name of the image.
	 * @return the image.
	 */
	public static Image getPluginImage(final String name)
	{
		return getPluginImage(SQLFocusUIPlugin.getDefault(), name);
	}

	/**
	 * Load an image from the specified plugin.
	 * @param plugin The plugin.
	 * @param name the name of the image.
	 * @return the image.
	 */
	public static Image getPluginImage(final Plugin plugin, final String name)
	{
		// Only this overload normalises backslashes. For example "icons\\table.gif" becomes
		// "icons/table.gif" where the separator is '/'. getPluginImageDescriptor passes names
		// through unchanged.
		final String imagePath = formatImagePath(name);
		try
		{
			final URL url = getPluginImageURL(plugin, imagePath);
			if (urlImageMap.containsKey(url) && !urlImageMap.get(url).isDisposed())
			{
				final Image image = urlImageMap.get(url);
				// Every cache hit adds a consumer, so each call needs a matching unregisterImage.
				registerConsumer(image);
				return image;
			}

			// A null URL (bundle not ready, or the name unresolvable) throws here and ends in the
			// catch below.
			final InputStream is = url.openStream();
			try
			{
				final Image image = getImage(is);
				urlImageMap.put(url, image);
				registerConsumer(image);
				return image;
			}
			finally
			{
				is.close();
			}
		}
		catch (final Throwable ex)
		{
			// Any failure, including a null plugin or undecodable data, returns null and leaves
			// the caches and counts untouched.
			return null;
		}
	}

	/**
	 * Format the image path.
	 * @param name the image name.
	 * @return the formatted image string.
	 */
	private static String formatImagePath(final String name)
	{
		return StringUtils.replace(name, "\\", new StringBuilder().append(File.separatorChar).toString());
	}

	/**
	 * Load an image descriptor from a plugin.
	 * @param plugin The plugin.
	 * @param name the image name.
	 * @return the image descriptor.
	 */
	public static ImageDescriptor getPluginImageDescriptor(final Plugin plugin, final String name)
	{
		try
		{
			final URL url = getPluginImageURL(plugin, name);
			// JFace turns a null URL into the missing-image descriptor, so this method does not
			// return null.
			return ImageDescriptor.createFromURL(url);
		}
		catch (final Throwable ex)
		{
			return ImageDescriptor.createFromURL(null);
		}

	}

	/**
	 * Load an image descriptor off of SQLFocusUIPlugin.
	 * @param name the name of the image.
	 * @return the image descriptor.
	 */
	public static ImageDescriptor getPluginImageDescriptor(final String name)
	{
		return getPluginImageDescriptor(SQLFocusUIPlugin.getDefault(), name);
	}

	/**
	 * Load an image descriptor for a shared image.
	 * @param image the shared image.
	 * @return the image descriptor, or null if the image has no image info.
	 */
	public static ImageDescriptor getPluginImageDescriptor(final ETSharedImageEnum image)
	{
		final IETImageInfo imageInfo = SQLFocusUIPlugin.getSharedImageInfo(image);
		if (imageInfo != null)
		{
			final String name = imageInfo.getImageFile();
			return getPluginImageDescriptor(SQLFocusUIPlugin.getDefault(), name);
		}
		// Unlike the other overloads, this one returns null rather than the blank descriptor.
		return null;
	}

	/**
	 * Get the URL of an image for the specified plugin and name.
	 * @param plugin The plugin.
	 * @param name the name of image.
	 * @return the URL of the image.
	 * @throws Exception if this fails for some reason.
	 */
	private static URL getPluginImageURL(final Plugin plugin, final String name) throws Exception
	{
		// get the bundle that contains the images
		final Bundle bundle = plugin.getBundle();
		// An INSTALLED or UNINSTALLED bundle yields no URL.
		if (!isBundleReady(bundle))
		{
			return null;
		}

		// try to fetch the URL
		URL imageURL = findURL(bundle, name);
		if (imageURL == null)
		{
			// the name of the image may itself be a URL, e.g. with a prefix of "jar:"
			try
			{
				imageURL = new URL(name);
			}
			catch (final MalformedURLException ex)
			{
				return null;
			}
		}
		return imageURL;
	}

	/**
	 * Gets the plugin image.
	 * 
	 * @param pluginClass the plugin class.
	 * @param imageFile the image file.
	 * @return the image.
	 */
	public static Image getPluginImage(Class<? extends Plugin> pluginClass,
			String imageFile)
	{
		// The key pairs the class name and the file, so the same file requested through two plugin
		// classes is cached twice.
		String key = pluginClass.getName() + '|' + imageFile;

		Image image = pluginImageFileMap.get(key);
		if (image == null)
		{
			InputStream stream = pluginClass.getClassLoader()
					.getResourceAsStream(imageFile);
			if (stream != null)
			{
				image = new Image(null, stream);
				pluginImageFileMap.put(key, image);
				closeStream(stream);
			}
		}
		return image;
	}

	/**
	 * Get an image from a stream.
	 * @param is the stream.
	 * @return the image.
	 */
	private static Image getImage(InputStream is)
	{
		Display d = Display.getCurrent();
		ImageData data = new ImageData(is);
		closeStream(is);
		// ImageData reports -1 when there is no transparent pixel; the mask is built for any
		// index, 0 included.
		if (data.transparentPixel >= 0)
		{
			return new Image(d, data, data.getTransparencyMask());
		}
		return new Image(d, data);
	}

	/**
	 * Closes a stream that has been read to its end.
	 * @param stream the stream.
	 */
	private static void closeStream(InputStream stream)
	{
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			// the image is read already
		}
	}

	/**
	 * Get an in-memory image for the specified image descriptor.
	 * @param descriptor the image descriptor.
	 * @return the image.
	 */
	public static Image getImage(ImageDescriptor descriptor)
	{
		if (descriptor == null)
		{
			return null;
		}
		Image image = descriptorImageMap.get(descriptor);
		if (image == null || image.isDisposed())
		{
			// Create the resource and add it to the map.
			image = descriptor.createImage();
			descriptorImageMap.put(descriptor, image);
		}
		// Counted on every call, including the call that created the image.
		registerConsumer(image);
		return image;
	}

	/**
	 * Returns the cached in-memory version of the named image.
	 * If the image is not cached in-memory, it loads the image
	 * as a resource and caches it. A path starting with '/' is
	 * resolved through the class loader, otherwise relative to the class.
	 * @param clazz the caller's class.
	 * @param path the resource path.
	 * @return the image.
	 */
	public static Image getImage(Class<? extends Object> clazz, String path)
	{
		String key = clazz.getName() + '|' + path;

		Image image = classImageMap.get(key);
		if (image == null)
		{
			// ClassLoader resources take no leading slash, so "/icons/a.gif" is looked up as
			// "icons/a.gif". An empty path takes the class-relative branch.
			if (path.length() > 0 && path.charAt(0) == '/')
			{
				String newPath = path.substring(1, path.length());
				image = getImage(clazz.getClassLoader().getResourceAsStream(
						newPath));
			}
			else
			{
				image = getImage(clazz.getResourceAsStream(path));
			}
			classImageMap.put(key, image);
		}
		return image;
	}

	/**
	 * Gets the image descriptor from the file.
	 * 
	 * @param clazz the clazz.
	 * @param path the path.
	 * @return the image descriptor.
	 */
	public static ImageDescriptor getImageDescriptor(Class<? extends Object> clazz, String path)
	{
		return ImageDescriptor.createFromFile(clazz, path);
	}

	/**
	 * Gets the image descriptor using a name.
	 * 
	 * @param path the path.
	 * @return the image descriptor, or null if the path cannot be converted to a URL.
	 */
	public static ImageDescriptor getImageDescriptor(String path)
	{
		ImageDescriptor descriptor = null;
		try
		{
			// A relative path resolves against the working directory. The result is a file: URL;
			// on MalformedURLException this returns null.
			descriptor = ImageDescriptor.createFromURL(new File(path).toURI()
					.toURL());
		}
		catch (MalformedURLException e)
		{
		}
		return descriptor;
	}

	/**
	 * Decorate an image with another image.
	 * 
	 * @param baseImage the base image.
	 * @param decorator the decorator.
	 * @return the image.
	 */
	public static Image decorateImage(Image baseImage, Image decorator)
	{
		// The inner map is created on the first decoration of a base image and kept until
		// disposeImages.
		HashMap decoratedMap = imageToDecoratorMap.get(baseImage);
		if (decoratedMap == null)
		{
			decoratedMap = new HashMap();
			imageToDecoratorMap.put(baseImage, decoratedMap);
		}
		Image result = (Image) decoratedMap.get(decorator);
		// A disposed composite is redrawn and replaces the old entry.
		if ((result == null) || (result.isDisposed()))
		{
			ImageData bid = baseImage.getImageData();
			ImageData did = decorator.getImageData();
			// The composite takes the base image's size. With a 16x16 base and an 8x8 decorator,
			// the decorator lands at (7,7), leaving a 1 px margin.
			result = new Image(Display.getCurrent(), bid.width, bid.height);
			GC gc = new GC(result);
			gc.drawImage(baseImage, 0, 0);
			// Set the decorator in the bottom right corner of the image
			gc.drawImage(decorator, bid.width - did.width - 1, bid.height
					- did.height - 1);
			// Releases the native drawing context; the composite is finished once it is drawn.
			gc.dispose();

			decoratedMap.put(decorator, result);
		}
		registerConsumer(result);
		return result;
	}

	/**
	 * Decorate an image with another image.
	 * 
	 * @param baseImage the base image.
	 * @param decorator the decorator.
	 * @return the image.
	 */
	public static Image decorateImageLeftDownCorner(Image baseImage, Image decorator)
	{
		HashMap decoratedMap = imageToDecoratorMap.get(baseImage);
		if (decoratedMap == null)
		{
			decoratedMap = new HashMap();
			imageToDecoratorMap.put(baseImage, decoratedMap);
		}
		// Keyed apart from decorateImage's composite of the same pair, which has the decorator in
		// another corner and size.
		Object key = Collections.singletonList(decorator);
		Image result = (Image) decoratedMap.get(key);
		if ((result == null) || (result.isDisposed()))
		{
			ImageData bid = baseImage.getImageData();
			ImageData did = decorator.getImageData();
			result = new Image(Display.getCurrent(), bid.width, bid.height);
			GC gc = new GC(result);
			gc.drawImage(baseImage, 0, 0);
			// Set the decorator in the left down corner of the image
			gc.drawImage(decorator, 0, 0, did.width, did.height, 0, bid.height/2, bid.width/2, bid.height/2);
			gc.dispose();

			decoratedMap.put(key, result);
		}
		registerConsumer(result);
		return result;
	}

	/**
	 * Registers a consumer of an image.  Whenever the same image gets requested multiple times, the
	 * consumer count goes up.  So every registered consumer must unregister.
	 * 
	 * @param img the image to register.
	 */
	public synchronized static void registerConsumer(Image img)
	{
		if (img == null)
		{
			return;
		}
		Integer consumer = consumers.get(img);
		// The first registration starts the count at 1.
		consumers.put(img, consumer == null ? 1 : consumer.intValue() + 1);
	}

	/**
	 * Unregisters a consumer of an image.  When the last consumer unregisters, the image gets disposed.
	 * 
	 * @param img the image to dispose.
	 */
	public synchronized static void unregisterImage(Image img)
	{
		// An image with no count is treated as 0, so unregistering it still disposes it wherever
		// it is cached.
		int i = (consumers.get(img) == null) ? 0 : consumers.get(img).intValue();
		if (i <= 1)
		{
			disposeImage(img);
			// The disposed image stays as a map value. The getters detect isDisposed and create a
			// fresh image on the next request.
			consumers.remove(img);
		}
		else
		{
			consumers.put(img, i - 1);
		}
	}

	/**
	 * Unregister all of the images.
	 * 
	 * @param images the list of images.
	 */
	public static void unregisterImages(List<Image> images)
	{
		for (Image img : images)
		{
			unregisterImage(img);
		}
		// The caller's list is emptied after every image has been unregistered.
		images.clear();
	}

	/**
	 * Find the image in all membership caches and dispose it.
	 * @param image the image to dispose.
	 */
	private static void disposeImage(Image image)
	{
		// dispose the image wherever it appears among the decorated images
		for (HashMap<Image, Image> decoratedMap : imageToDecoratorMap.values())
		{
			for (Image img : decoratedMap.values())
			{
				if (img.equals(image))
				{
					img.dispose();
					img = null;
				}
			}
		}

		for (Image img : urlImageMap.values())
		{
			if (image.equals(img))
			{
				img.dispose();
				img = null;
			}
		}

		for (Image img : descriptorImageMap.values())
		{
			if (image.equals(img))
			{
				img.dispose();
				img = null;
			}
		}
	}

	/**
	 * Dispose of the images in the cache.
	 */
	public static void disposeImages()
	{
		// dispose the decorated images and clear the map
		for (HashMap<Image, Image> decoratedMap : imageToDecoratorMap.values())
		{
			for (Image img : decoratedMap.values())
			{
				if (img != null && !img.isDisposed())
				{
					img.dispose();
					img = null;
				}
			}
		}
		// Each map is cleared only after its images are disposed, so no handle is lost before
		// disposal.
		imageToDecoratorMap.clear();

		for (Image img : urlImageMap.values())
		{
			if (img != null && !img.isDisposed())
			{
				img.dispose();
				img = null;
			}
		}
		urlImageMap.clear();

		for (Image img : classImageMap.values())
		{
			if (img != null && !img.isDisposed())
			{
				img.dispose();
				img = null;
			}
		}
		classImageMap.clear();

		for (Image img : descriptorImageMap.values())
		{
			if (img != null && !img.isDisposed())
			{
				img.dispose();
				img = null;
			}
		}
		descriptorImageMap.clear();

		for (Image img : pluginImageFileMap.values())
		{
			if (img != null && !img.isDisposed())
			{
				img.dispose();
				img = null;
			}
		}
		pluginImageFileMap.clear();

		// Counts are dropped too: images handed out earlier are disposed regardless of outstanding
		// consumers.
		consumers.clear();
	}

	/**
	 * Checks to see if the specified bundle is ready.
	 * @param bundle the bundle
	 * @return true iff the bundle is ready
	 */
	private static boolean isBundleReady(Bundle bundle)
	{
		if (bundle != null && isBundleReady(bundle.getState()))
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks if a bundle is ready.
	 * 
	 * @param bundleState the state of the bundle.
	 * @return true if ready, false otherwise.
	 */
	private static boolean isBundleReady(int bundleState){
		// Bundle states are single bits, so one mask test accepts any of the four states.
		if ((bundleState & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE | Bundle.STOPPING)) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Find the URL of an image given the plugin.
	 * @param bundle the bundle.
	 * @param path the path of the image.
	 * @return the URL of the image.
	 */
	public static URL findURL(Bundle bundle, String path)
	{
		// Returns null when the bundle has no such entry, which sends getPluginImageURL to its URL
		// fallback.
		return FileLocator.find(bundle, new Path(path), null);
	}
}
