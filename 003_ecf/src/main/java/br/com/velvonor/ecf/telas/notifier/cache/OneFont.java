/*
 * Keeps one SWT Font together with the name, height and style it was built from, so a font cache
 * can test a requested FontData against it with matches. Both constructors create the Font on the
 * default Display right away. setFont swaps the Font but leaves the recorded name, height and
 * style as they were, so matches keeps comparing against the original values.
 */
package br.com.velvonor.ecf.telas.notifier.cache;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

// to keep info about an individual cached font
class OneFont {
	private String name;
	private int height;
	private int style;
	private Font font;

	public OneFont(String name, int height, int style) {
		this.name = name;
		this.height = height;
		this.style = style;
		this.font = new Font(Display.getDefault(), name, height, style);
	}

	public OneFont(FontData fontData) {
		this.name = fontData.getName();
		this.height = fontData.getHeight();
		this.style = fontData.getStyle();
		this.font = new Font(Display.getDefault(), fontData);
	}

	public String getName() {
		return name;
	}

	public int getHeight() {
		return height;
	}

	public int getStyle() {
		return style;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	/**
	 * All three values must match exactly, and the name comparison is case-sensitive; for example
	 * "Arial" 10 BOLD does not match "Arial" 10 NORMAL.
	 */
	public boolean matches(FontData fontData) {
		if (fontData.getName().equals(this.name)
				&& fontData.getHeight() == this.height
				&& fontData.getStyle() == this.style) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return new StringBuilder("Font: ").append(this.name).append(" ")
				.append(this.height).append(" ").append(this.style).toString();
	}
}
