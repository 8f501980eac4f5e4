/*
 * Stand-in for WindowBuilder's org.eclipse.wb.swt.ResourceManager (no registry serves it), with the
 * project's one-argument getPluginImage/getPluginImageDescriptor: a path such as "nfe/nfeEdit16.png"
 * is read from the folder assets/ of bundle br.com.velvonor.ecf. Inside OSGi the file comes from the
 * named bundle, outside it (a plain Java program) from the class path. Images are created once and
 * reused; a file that is not there gives null.
 */
package org.eclipse.wb.swt;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ResourceManager extends SWTResourceManager {

	private static final String PLUGIN_PADRAO = "br.com.velvonor.ecf";
	private static final String PASTA_PADRAO = "assets/";

	private static final Map<String, ImageDescriptor> descritores = new HashMap<>();
	private static final Map<ImageDescriptor, Image> imagens = new HashMap<>();

	public static Image getPluginImage(String path) {
		return getPluginImage(PLUGIN_PADRAO, PASTA_PADRAO + path);
	}

	public static Image getPluginImage(String plugin, String path) {
		return getImage(getPluginImageDescriptor(plugin, path));
	}

	public static ImageDescriptor getPluginImageDescriptor(String path) {
		return getPluginImageDescriptor(PLUGIN_PADRAO, PASTA_PADRAO + path);
	}

	public static ImageDescriptor getPluginImageDescriptor(String plugin, String path) {
		String chave = plugin + '/' + path;
		if (!descritores.containsKey(chave)) {
			URL url = localizar(plugin, path);
			descritores.put(chave, url == null ? null : ImageDescriptor.createFromURL(url));
		}
		return descritores.get(chave);
	}

	public static Image getImage(ImageDescriptor descriptor) {
		if (descriptor == null) {
			return null;
		}
		Image imagem = imagens.get(descriptor);
		if (imagem == null) {
			// createImage(false) gives null for an unreadable file; WindowBuilder's
			// ResourceManager calls createImage(), which yields JFace's default image instead.
			imagem = descriptor.createImage(false);
			if (imagem != null) {
				imagens.put(descriptor, imagem);
			}
		}
		return imagem;
	}

	private static URL localizar(String plugin, String path) {
		if (FrameworkUtil.getBundle(ResourceManager.class) == null) {
			ClassLoader carregador = ResourceManager.class.getClassLoader();
			return carregador == null ? ClassLoader.getSystemResource(path) : carregador.getResource(path);
		}
		Bundle bundle = Platform.getBundle(plugin);
		return bundle == null ? null : bundle.getEntry(path);
	}
}
