package br.com.velvonor.ecf.telas.notifier.cache;

import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Imagens da pasta assets/ do plug-in, pelo caminho relativo ("funcoes/check16.png"). Cada imagem
 * é criada uma vez e reaproveitada (o cache é o do ResourceManager); arquivo ausente dá null.
 */
public final class ImageCache {

	private ImageCache() {
	}

	/**
	 * The same path returns the same shared Image from the ResourceManager cache, so callers must
	 * not dispose it.
	 */
	public static Image getImage(String caminho) {
		return ResourceManager.getPluginImage(caminho);
	}
}
