/*
 * Stand-in for Nebula's org.eclipse.nebula.widgets.formattedtext.ITextFormatter (no registry serves
 * Nebula): what FormattedText asks of a formatter. Written from the project's calls.
 */
package org.eclipse.nebula.widgets.formattedtext;

/**
 * Nebula's interface has no lerTexto or posicaoCursor and takes typing through verifyText.
 */
public interface ITextFormatter {

	/** The value held: the typed characters for a mask, a Date (or null while incomplete) for a date. */
	Object getValue();

	void setValue(Object value);

	/** The text to show for the value held. */
	String getEditString();

	/** Takes the value from a text the user typed or pasted; getEditString then gives it formatted. */
	void lerTexto(String texto);

	/** Where the caret goes in getEditString for a caret at posicao of the typed text. */
	int posicaoCursor(String texto, int posicao);
}
