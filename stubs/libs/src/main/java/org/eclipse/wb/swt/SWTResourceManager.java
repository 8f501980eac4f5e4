/*
 * Stand-in for WindowBuilder's org.eclipse.wb.swt.SWTResourceManager (no registry serves it).
 * Written from the calls of this project: colours, fonts and class-path images, created once per
 * key and reused for the life of the display.
 */
package org.eclipse.wb.swt;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<RGB, Color> cores = new HashMap<>();
	private static final Map<String, Font> fontes = new HashMap<>();
	private static final Map<Font, Font> fontesNegrito = new HashMap<>();
	private static final Map<String, Image> imagensClasse = new HashMap<>();

	protected static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/** The system colour of the given SWT.COLOR_* id (the display answers black for an unknown id). */
	public static Color getColor(int systemColorID) {
		return getDisplay().getSystemColor(systemColorID);
	}

	public static Color getColor(int r, int g, int b) {
		RGB rgb = new RGB(r, g, b);
		Color cor = cores.get(rgb);
		if (cor == null) {
			cor = new Color(getDisplay(), rgb);
			cores.put(rgb, cor);
		}
		return cor;
	}

	public static Font getFont(String name, int height, int style) {
		String chave = name + '|' + height + '|' + style;
		Font fonte = fontes.get(chave);
		if (fonte == null) {
			fonte = new Font(getDisplay(), name, height, style);
			fontes.put(chave, fonte);
		}
		return fonte;
	}

	/** The same font in bold. */
	public static Font getBoldFont(Font baseFont) {
		Font fonte = fontesNegrito.get(baseFont);
		if (fonte == null) {
			// Adds bold to each style; WindowBuilder's uses the first FontData with plain
			// SWT.BOLD.
			FontData[] dados = baseFont.getFontData();
			for (FontData dado : dados) {
				dado.setStyle(dado.getStyle() | SWT.BOLD);
			}
			fonte = new Font(getDisplay(), dados);
			fontesNegrito.put(baseFont, fonte);
		}
		return fonte;
	}

	/** An image read from the class path beside the given class; null when it is not there. */
	public static Image getImage(Class<?> clazz, String path) {
		String chave = clazz.getName() + '|' + path;
		Image imagem = imagensClasse.get(chave);
		if (imagem == null) {
			try (InputStream entrada = clazz.getResourceAsStream(path)) {
				// Null here; WindowBuilder's version returns a placeholder missing image.
				if (entrada == null) {
					return null;
				}
				imagem = new Image(getDisplay(), entrada);
			} catch (IOException e) {
				return null;
			}
			imagensClasse.put(chave, imagem);
		}
		return imagem;
	}
}
